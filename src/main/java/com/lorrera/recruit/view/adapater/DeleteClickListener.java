/*
 * Handles a tap on a blacklist row's remove button. It shows a confirmation dialog naming the user
 * and attaches a ConfirmCallback that reads this listener's adapter, rong id and position.
 */
package com.lorrera.recruit.view.adapater;

import android.view.View;

import com.lorrera.recruit.widget.CommonDialog;

class DeleteClickListener implements View.OnClickListener {

    final BlackListAdapter adapter;
    final String userName;
    final String rongId;
    final int position;


    DeleteClickListener(BlackListAdapter adapter, String userName, String rongId, int position) {
        this.adapter = adapter;
        this.userName = userName;
        this.rongId = rongId;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CommonDialog commonDialog = new CommonDialog(adapter.activity, "确定将" + userName + "从黑名单中移除?", 2);
        commonDialog.show();
        // The callback holds this listener, so the confirm step sees the values captured when the
        // row was bound.
        commonDialog.setCallback(new ConfirmCallback(this));
    }
}
