/*
 * Tip dialog about a virtual phone number. Its views are built in the constructor rather than in
 * onCreate. The title goes through LinkSpan.applyLinkSpan with the phone and a color resource, and
 * the content is plain text. OK notifies ConfirmListener without closing the dialog, while the
 * close icon and outside touches dismiss it.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.LinkSpan;

public class VirtualPhoneTipsDialog extends BaseDialog {
    private ConfirmListener confirmListener;

    public VirtualPhoneTipsDialog(@NonNull Context context, String title, String phone, String content) {
        super(context, R.style.enp_Alert_Dialog);
        setContentView(R.layout.enp_dialog_virtual_phone_tips);
        applyFullWidth();
        setCanceledOnTouchOutside(true);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_content);
        LinkSpan.applyLinkSpan(tvTitle, title, phone, "", R.color.color_f8664f, null);
        tvContent.setText(content);
        findViewById(R.id.btn_ok).setOnClickListener(this::onOkClick);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
    }

    private void onOkClick(View view) {
        if (confirmListener != null) {
            // The dialog stays open, so the listener must dismiss it.
            confirmListener.onConfirm(this);
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm(VirtualPhoneTipsDialog dialog);
    }
}
