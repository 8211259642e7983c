/*
 * Handles taps on a company row's follow button. Users with no stored token are sent to the login
 * screen. For everyone else, the button's tag decides whether the tap follows or unfollows, and a
 * confirmation dialog shows a matching message. The holder, company flag and row position captured
 * when the row was bound are passed into the nested callback, which on confirm hands the choice to
 * the adapter's setFollowState.
 */
package com.app.lorrera.activity.adapter;

import android.text.TextUtils;
import android.view.View;

import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

class CompanyFollowListener implements View.OnClickListener {
    final CompanySearchAdapter adapter;
    final CompanySearchAdapter.CompanyViewHolder holder;
    final String companyFlag;
    final int position;

    CompanyFollowListener(CompanySearchAdapter adapter, CompanySearchAdapter.CompanyViewHolder holder, String companyFlag, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.companyFlag = companyFlag;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // An empty or missing token means not logged in, so no dialog is shown and no request is
        // made.
        if (TextUtils.isEmpty(UserPreferences.getTokens())) {
            LoginActivity.launch(adapter.activity);
            return;
        }

        // The tag is "1" only while the company is followed, as set by the adapter's bind and
        // follow code. Any other tag, including "0" or none, makes this tap a follow.
        boolean isFollow = !TextUtils.equals(CommonUtils.getViewTag(holder.followView), "1");
        String msg = isFollow ? "关注后,企业新发布职位会第一时间通知你" : "取消关注后无法第一时间获取该公司最新职位信息?";
        ConfirmDialog dialog = new ConfirmDialog(adapter.activity, msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setConfirmListener(new FollowConfirmCallback(this, isFollow));
    }


    class FollowConfirmCallback implements ConfirmDialog.ConfirmListener {
        final CompanyFollowListener listener;
        final boolean follow;

        FollowConfirmCallback(CompanyFollowListener listener, boolean follow) {
            this.listener = listener;
            this.follow = follow;
        }

        @Override
        public void onConfirm() {
            listener.adapter.setFollowState(listener.holder.followView, listener.companyFlag, follow, listener.position);
        }

        /**
         * Cancelling leaves the button and the server state as they were.
         */
        @Override
        public void onCancel() {
        }
    }
}
