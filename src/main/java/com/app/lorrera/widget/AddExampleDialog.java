/*
 * Shows a centred dialog with one text field, optionally prefilled, for entering an example word.
 * The cancel button closes it, and the confirm button checks the text and hands it to the
 * registered listener. The views exist only after onCreate sets the layout, so initViews runs from
 * there and applies the prefill at that point.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.utils.ToastUtil;

public class AddExampleDialog extends BaseDialog implements View.OnClickListener {

    private EditText exampleInput;
    private OnExampleAddListener listener;
    /**
     * Copied into the input once the views exist; it stays empty unless the two-argument
     * constructor sets it.
     */
    private String editPresetText = "";

    public AddExampleDialog(Context context) {
        super(context, R.style.basic_Alert_Dialog);
    }

    private void initViews() {
        // Sizes the window to 70% of the screen width and centres it.
        setFullWidthWithGravity(0.7f, Gravity.CENTER);
        setCanceledOnTouchOutside(false);//设置点击Dialog外部任意区域不关闭Dialog
        exampleInput = (EditText) findViewById(R.id.et_addExampleWord);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        exampleInput.setText(editPresetText);

    }

    public void setListener(OnExampleAddListener listener) {
        this.listener = listener;
    }

    public interface OnExampleAddListener {
        void onExampleAdded(String exampleWord);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_sure) {
            // Checks run in this order: empty text shows one toast, and text over 60 characters
            // shows another. Only text of 1 to 60 characters reaches the listener. The dialog is
            // not dismissed on success, so the listener must close it if needed.
            if (TextUtils.isEmpty(exampleInput.getText().toString())) {
                ToastUtil.showToast("添加内容不能为空");
            } else if (exampleInput.getText().toString().length() > 60) {
                ToastUtil.showToast("最多只能输入60字");
            } else if (listener != null) {
                listener.onExampleAdded(exampleInput.getText().toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up its views by id.
        setContentView(R.layout.dialog_chat_add_example_word);
        initViews();
    }

    public AddExampleDialog(Context context, String editPresetText) {
        super(context, R.style.basic_Alert_Dialog);
        this.editPresetText = editPresetText;
    }
}
