/*
 * Links the confirm dialog to deletion: confirming calls GossipFragment.deleteGossip with the
 * listener's post id, and cancelling does nothing.
 */
package com.app.lorrera.activity;

import com.app.lorrera.widget.ConfirmDialog;

class DeleteConfirmCallback implements ConfirmDialog.ConfirmListener {
    final DeleteClickListener listener;

    DeleteConfirmCallback(DeleteClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        listener.fragment.deleteGossip(listener.gossipId);
    }

    @Override
    public void onCancel() {

    }
}
