/*
 * Shows a prompt dialog with a title, a message, and ok, cancel and close buttons. Setters only
 * store values in fields. onCreate inflates the layout, binds the views and copies the fields into
 * them once, so settings must be made before the dialog is first shown. Each button click calls
 * its listener and then dismisses, and dismiss also notifies the dismiss listener.
 */
package com.basic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.basic.tools.basic.BasicDialog;
import com.lorrera.basic.R;

public class CommonDialog extends BasicDialog {

    private String message = "";
    private String title = "提示";
    private String okText = "确定";
    private String cancelText = "取消";

    private boolean showClose = true;
    private boolean showCancel = true;
    private CloseListener closeListener;
    private CancelListener cancelListener;
    private OkListener okListener;
    private TextView ok;
    private TextView msg;
    private TextView cancel;
    private TextView close;
    private TextView tvTitle;
    private DismissListener dismissListener;

    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Runs only from onCreate after bindViews, since the views are null until then.
     */
    private void refreshTexts() {
        tvTitle.setText(title);
        cancel.setText(cancelText);
        ok.setText(okText);
        close.setVisibility(showClose ? View.VISIBLE : View.GONE);
        cancel.setVisibility(!showCancel ? View.GONE : View.VISIBLE);
        msg.setText(message);
    }

    /**
     * The three views bound with bindView are the ones onClick handles by id.
     */
    private void bindViews() {
        tvTitle = findViewById(R.id.tv_hintMessageTitle);
        close = (TextView) bindView(R.id.tv_close, true);
        msg = findViewById(R.id.tv_hintMessage);
        cancel = (TextView) bindView(R.id.tv_cancel, true);
        ok = (TextView) bindView(R.id.tv_ok, true);
    }

    public CommonDialog setCancelOnOutsideTouch(boolean cancelable) {
        super.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * An empty or null message is ignored, keeping the previous value, which starts as "".
     */
    public CommonDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
        return this;
    }

    /**
     * The listener runs after the dialog is dismissed, including after each button click.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }

    public CommonDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Because CancelListener extends OkListener, the same object also becomes the ok listener, so
     * one instance handles both buttons.
     */
    public CommonDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        this.okListener = cancelListener;
        return this;
    }

    public CommonDialog setShowClose(boolean showClose) {
        this.showClose = showClose;
        return this;
    }

    public CommonDialog setOkText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.okText = text;
        }
        return this;
    }

    /**
     * Each listener fires before dismiss, so it still sees the dialog open; with no listener set
     * the click still dismisses.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_close) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            dismiss();
        } else if (id == R.id.tv_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (id == R.id.tv_ok) {
            if (okListener != null) {
                okListener.onOk();
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_common_dialog);
        bindViews();
        refreshTexts();
    }

    public interface DismissListener {
        void dismiss();
    }

    /**
     * Because CloseListener extends CancelListener, which extends OkListener, a close listener
     * must also implement onCancel and onOk.
     */
    public interface CloseListener extends CancelListener {
        void onClose();
    }

    public interface CancelListener extends OkListener {
        void onCancel();
    }

    public interface OkListener {
        void onOk();
    }
}
