/*
 * Collects a free-text reason for cancelling an interview, in a centred dialog with a live
 * character counter. The title, hint and button labels can be overridden. onCreate sets the layout
 * and then initViews wires the views. The tv_cancel button submits the reason to OnReasonListener,
 * or opens a ConfirmDialog asking for one when the input is empty, while tv_sure only dismisses.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;

public class CancelInterviewDialog extends BaseDialog implements View.OnClickListener {

    private EditText inputEdit;
    private TextView titleView, sureView, cancelView, countView;
    /**
     * Used as the context for the ConfirmDialog that is shown when the reason is empty.
     */
    private Activity activity;
    /**
     * Optional overrides; a null or empty value leaves the layout's own text in place.
     */
    private String titleText, hintText, cancelText, sureText;

    public CancelInterviewDialog(Activity activity) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
    }

    private void initViews() {
        setFullWidthWithGravity(0.7f, Gravity.CENTER);
        setCanceledOnTouchOutside(false);//设置点击Dialog外部任意区域不关闭Dialog

        inputEdit = (EditText) findViewById(R.id.et_cancelInterviewWord);
        titleView = (TextView) findViewById(R.id.tv_title);
        sureView = (TextView) findViewById(R.id.tv_sure);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        countView = (TextView) findViewById(R.id.tv_contentSize);
        InputFilter[] filter = {new InputFilter.LengthFilter(500)};
        countView.setFilters(filter);
        // The counter starts at 0/100 and is rewritten on every text change with the current
        // length, so 12 typed characters show 12/100.
        countView.setText("0/100");

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countView.setText(s.length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // These run after the views are found, and each override replaces the layout text only
        // when it is non-empty.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(hintText)) {
            inputEdit.setHint(hintText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(sureText)) {
            sureView.setText(sureText);
        }

    }

    private OnReasonListener reasonListener;

    public void setReasonListener(OnReasonListener reasonListener) {
        this.reasonListener = reasonListener;
    }

    public interface OnReasonListener {
        void onReason(String word);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // An empty reason opens a ConfirmDialog on top and keeps this dialog open. A non-empty
            // reason goes to the listener, and this dialog is again left open for the caller to
            // dismiss.
            if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                new ConfirmDialog(activity, "请输入取消面试的原因", true).show();
            } else {
                if (reasonListener != null) {
                    reasonListener.onReason(inputEdit.getText().toString());
                }
            }
        } else if (id == R.id.tv_sure) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_interview);
        initViews();
    }

}
