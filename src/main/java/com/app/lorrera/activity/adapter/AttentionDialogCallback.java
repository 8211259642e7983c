/*
 * Receives the confirm dialog's result and, on confirm, calls setAttention with the tapped row's
 * follow view, company flag, position and follow-or-unfollow choice; cancel does nothing.
 */
package com.app.lorrera.activity.adapter;

import com.app.lorrera.widget.ConfirmDialog;

class AttentionDialogCallback implements ConfirmDialog.ConfirmListener {
    final AttentionClickListener clickListener;
    final boolean attention;

    AttentionDialogCallback(AttentionClickListener clickListener, boolean attention) {
        this.clickListener = clickListener;
        this.attention = attention;
    }

    @Override
    public void onConfirm() {//关注或取消
        clickListener.adapter.setAttention(clickListener.holder.companyCollection, clickListener.companyFlag, attention, clickListener.position);
    }
    @Override
    public void onCancel() {

    }
}
