/*
 * Binds a chat bubble that shows the message text and its send and read status. Below the text is
 * a "view the position discussed" link in the base colour. Tapping the link reads the jobId extra
 * from the wrapper and opens the job-detail URL built from UrlConfig.
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class JobLinkHolder extends BaseMessageItem {
    public JobLinkHolder(ChatMessageAdapter adapter) {
        super(adapter, R.layout.enp_chatting_item_interview_right);
    }

    private void openJobDetail(ChatMessageWrapper<IMMessage> item, View v) {
        // The extra must be a String or absent; any other type makes this cast throw
        // ClassCastException.
        String jobId = (String) item.getExtra("jobId");
        // A missing or empty jobId makes the tap do nothing.
        if (!TextUtils.isEmpty(jobId)) {
            AppUtils.openUrl(activity, UrlConfig.buildAppcomUrl() + "jobdetail&job_id=" + jobId, false);
        }
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        bindBubble(holder, item);

        IMMessage message = item.getMessage();
        holder.setText(R.id.tv_content, message.getContent());

        MsgStatusEnum status = message.getStatus();
        boolean isOutgoing = message.getDirect() == MsgDirectionEnum.Out;
        // Same read rule as the invite bubble: remote read, or a time at or before the session
        // time.
        boolean isRead = message.isRemoteRead() || message.getTime() <= adapter.getSessionTime();
        bindStatus(holder, status, isRead, isOutgoing, message.isInBlackList());

        TextView extraText = holder.getView(R.id.tv_extraMessage);
        extraText.setVisibility(View.VISIBLE);
        extraText.setText("查看沟通职位");
        extraText.setTextColor(ContextCompat.getColor(activity, R.color.base_color));
        // The listener captures this item, so it is set again on every bind of a recycled view.
        extraText.setOnClickListener(v -> openJobDetail(item, v));

    }

}
