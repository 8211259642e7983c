/*
 * Shows a titled text field with submit and cancel buttons. Submit dismisses and then hands the
 * typed text to the callback if one is set, while cancel only dismisses; tapping outside also
 * cancels.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorrera.recruit.R;

public class InputDialog extends BaseDialog {

    public interface InputCallback {

        void onInputConfirmed(String text);
    }

    private TextView titleView;
    private String title;
    private EditText inputEdit;
    private InputCallback callback;

    public InputDialog(@NonNull Context context, String title) {
        super(context);
        this.title = title;
    }

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    /**
     * inputEdit is only found in onCreate, which runs on the first show(), so this must be called
     * after show().
     */
    public void setInputText(String text) {
        inputEdit.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_input);

        applyFullWidth();
        setCanceledOnTouchOutside(true);
        inputEdit = (EditText) this.findViewById(R.id.et_inputText);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText(title);

        findViewById(R.id.tv_submit).setOnClickListener(this::onSubmitClick);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The text is read after dismiss, from the same EditText, so dismissing first does not lose
     * it.
     */
    private void onSubmitClick(View view) {
        dismiss();
        if (callback != null) {
            callback.onInputConfirmed(inputEdit.getText().toString());
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }
}
