/*
 * Click handler for a post's delete area. It shows a confirm dialog that outside touches do not
 * close, with wording that depends on whether the fragment is in "myJoin" mode, and hands the post
 * id to DeleteConfirmCallback.
 */
package com.app.lorrera.activity;

import android.view.View;

import com.app.lorrera.widget.ConfirmDialog;

class DeleteClickListener implements View.OnClickListener {
    String gossipId;

    final GossipFragment fragment;

    DeleteClickListener(GossipFragment fragment,String gossipId) {
        this.fragment = fragment;
        this.gossipId = gossipId;
    }

    @Override
    public void onClick(View v) {
        boolean isMyJoin = "myJoin".equals(fragment.pageType);
        ConfirmDialog confirmDialog = new ConfirmDialog(fragment.getActivity(),isMyJoin ? "是否要删除参与的帖子？":"是否要删除该条帖子?");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        confirmDialog.setConfirmListener(new DeleteConfirmCallback(this));
    }
}
