/*
 * Centered dialog for entering a tag. OK hands non-empty text to OnTagConfirmListener, or shows a
 * toast when the field is empty. The clear icon empties the field and cancel closes the dialog. OK
 * does not dismiss, so the listener must close the dialog itself if it should go away.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.utils.ToastUtil;

public class InputTagDialog extends BaseDialog implements View.OnClickListener {
    private EditText inputEdit;
    private OnTagConfirmListener listener;

    public InputTagDialog(Context context) {
        super(context, R.style.basic_Alert_Dialog);
    }

    public void setOnConfirmListener(OnTagConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                String input = inputEdit.getText().toString();
                // TextUtils.isEmpty checks only the length, so a tag made of spaces passes.
                if (!TextUtils.isEmpty(input)) {
                    // With no listener set, a valid tag goes nowhere and the dialog stays open.
                    if (this.listener != null) this.listener.onConfirm(input);
                } else {
                    ToastUtil.showToast("标签不可为空");
                }

                break;
            case R.id.iv_inputTagDelete:
                inputEdit.setText("");
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_job_tag);
        setFullWidth(0.7f);

        inputEdit = findViewById(R.id.et_inputTag);

        findViewById(R.id.iv_inputTagDelete).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    public interface OnTagConfirmListener {
        void onConfirm(String input);
    }
}
