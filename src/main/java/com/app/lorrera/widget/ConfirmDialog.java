/*
 * Every public constructor goes through one private constructor, which keeps the default button
 * texts whenever the given ones are empty. Title, listener and outside-tap behaviour are set after
 * construction. onCreate binds everything to the shared confirm layout, hiding the title when it
 * is empty and hiding cancel in single-button mode. Both buttons share onClick, which tells them
 * apart by view id.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * Message with a confirm and a cancel button, or with the confirm button alone. Either button
 * closes the dialog and then tells the listener.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private final String message;
    /**
     * Defaults; a null or empty text passed to a constructor leaves them in place.
     */
    private String confirmText = "确定";
    private String cancelText = "取消";
    private final boolean singleButton;
    private String title;
    private ConfirmListener listener;

    /**
     * Two buttons with the default texts.
     */
    public ConfirmDialog(Activity activity, String message) {
        this(activity, message, null, null, false);
    }

    /** Only the confirm button, reading "确定". */
    public ConfirmDialog(Activity activity, String message, boolean singleButton) {
        this(activity, message, null, null, singleButton);
    }

    /** Only the confirm button, with this text ("确定" when empty). */
    public ConfirmDialog(Activity activity, String message, String confirmText) {
        this(activity, message, confirmText, null, true);
    }

    /**
     * Two buttons; an empty text for either one falls back to its default.
     */
    public ConfirmDialog(Activity activity, String message, String confirmText, String cancelText) {
        this(activity, message, confirmText, cancelText, false);
    }

    private ConfirmDialog(Activity activity, String message, String confirmText, String cancelText, boolean singleButton) {
        super(activity, R.style.basic_Alert_Dialog);
        this.message = message;
        if (!TextUtils.isEmpty(confirmText)) {
            this.confirmText = confirmText;
        }
        if (!TextUtils.isEmpty(cancelText)) {
            this.cancelText = cancelText;
        }
        this.singleButton = singleButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        setFullWidth(0.5f);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        TextView confirmView = findViewById(R.id.tv_confirm);
        confirmView.setText(confirmText);
        confirmView.setOnClickListener(this);
        TextView cancelView = findViewById(R.id.tv_cancel);
        cancelView.setText(cancelText);
        cancelView.setOnClickListener(this);
        // Hidden in single-button mode but still wired to onClick, so showing it again would
        // report a cancel.
        cancelView.setVisibility(singleButton ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // With no listener set, the buttons only close the dialog.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_confirm) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The title is read only in onCreate, which runs on the first show, so it must be set before
     * that; later calls do not update the view.
     */
    public void setTitleText(String title) {
        this.title = title;
    }

    /**
     * Closing by an outside tap does not reach the listener, because only onClick calls it.
     */
    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
