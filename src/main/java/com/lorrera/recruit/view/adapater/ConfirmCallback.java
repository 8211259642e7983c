/*
 * Runs when the blacklist removal dialog is answered. Confirming asks the adapter's presenter to
 * remove the user by rong id and position, then closes the adapter's open swipe row if it is still
 * open; cancelling does nothing.
 */
package com.lorrera.recruit.view.adapater;

import com.daimajia.swipe.SwipeLayout;
import com.lorrera.recruit.widget.CommonDialog;

class ConfirmCallback implements CommonDialog.ButtonCallback {
    final DeleteClickListener deleteListener;

    ConfirmCallback(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onConfirm() {
        deleteListener.adapter.blackListManager.removeFromBlacklist(deleteListener.rongId, deleteListener.position);
        // Closes only a row that is fully open; the field is null when no row is recorded.
        if (deleteListener.adapter.openSwipeLayout != null && deleteListener.adapter.openSwipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
            deleteListener.adapter.openSwipeLayout.close();
        }
    }

    @Override
    public void onCancel() {

    }
}
