/*
 * Handles a tap on a search result's follow button. Without a stored token it opens login;
 * otherwise it asks for confirmation, and AttentionDialogCallback turns a confirm into the
 * adapter's setAttention call.
 */
package com.app.lorrera.activity.adapter;

import android.text.TextUtils;
import android.view.View;

import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

class AttentionClickListener implements View.OnClickListener {
    final SearchCompanyAdapter adapter;
    final int position;
    final String companyFlag;
    final SearchCompanyAdapter.CompanyViewHolder holder;

    AttentionClickListener(SearchCompanyAdapter searchCompanyAdapter, SearchCompanyAdapter.CompanyViewHolder holder, String companyFlag, int position) {
        this.adapter = searchCompanyAdapter;
        this.holder = holder;
        this.companyFlag = companyFlag;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String token = UserPreferences.getTokens();
        if (TextUtils.isEmpty(token)) {
            LoginActivity.launch(this.adapter.activity);
        } else {
            // Tag "1" marks the company as followed, so the action is unfollow; any other tag
            // value means follow.
            boolean isAttention = !TextUtils.equals(CommonUtils.getViewTag(holder.companyCollection), "1");
            String message = isAttention ? "关注后,企业新发布职位会第一时间通知你" : "取消关注后无法第一时间获取该公司最新职位信息?";
            ConfirmDialog dialog = new ConfirmDialog(this.adapter.activity, message);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setConfirmListener(new AttentionDialogCallback(this, isAttention));
        }
    }
}
