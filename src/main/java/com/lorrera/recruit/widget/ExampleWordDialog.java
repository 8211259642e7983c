/*
 * Dialog for adding or editing a short example phrase. The text field is prefilled with the
 * content given to the two-argument constructor, and is empty otherwise. Confirm checks that the
 * text is neither empty nor longer than 60 characters, passes it to the listener, then closes the
 * dialog.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastUtils;

/**
 * 添加示例用语
 */
public class ExampleWordDialog extends BaseDialog implements View.OnClickListener {

    private EditText contentEdit;

    private ExampleWordListener listener;
    /**
     * Copied into the field by initView, which runs from onCreate, so it has to come through the
     * constructor before the dialog is first shown.
     */
    private String initialContent = "";

    public ExampleWordDialog(Context context) {
        super(context, R.style.enp_Alert_Dialog);
    }

    private void initView(){
        applyDimAndGravity(0.7f, Gravity.CENTER);
        contentEdit = findViewById(R.id.et_appealContent);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        contentEdit.setText(initialContent);
    }

    public void setListener(ExampleWordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tv_cancel){
            dismiss();
        }else if (v.getId()==R.id.tv_sure){
            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                ToastUtils.showToast("添加内容不能为空");
                return;
            }else if(contentEdit.getText().toString().length() > 60) {
                ToastUtils.showToast("最多只能输入60字");
                return;
            }

            // Without a listener, confirm does nothing and the dialog stays open.
            if (listener != null) {
                listener.onConfirmed(contentEdit.getText().toString());
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_chat_add_example_word);
        initView();
    }

    public interface ExampleWordListener {
        void onConfirmed(String text);
    }

    public ExampleWordDialog(Context context, String initialContent) {
        super(context, R.style.enp_Alert_Dialog);
        this.initialContent = initialContent;
    }
}
