/*
 * Binds an outgoing-style chat bubble for an interview invitation. It shows fixed "interview
 * invitation sent to the job seeker" text, the send and read status, and an avatar loaded through
 * Glide. It asks ImMessageClassifier for the invite's step by invite id to choose the link text:
 * step 2 gets an "accepted" prefix, 3 gets "rejected", and any other step shows only the "view
 * details" link. Every link opens InterviewNoteDetailActivity with the invite id.
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImMessageClassifier;
import com.lorrera.recruit.utils.LinkSpan;
import com.lorrera.recruit.view.InterviewNoteDetailActivity;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class InterviewInviteHolder extends BaseMessageItem {

    public InterviewInviteHolder(ChatMessageAdapter adapter) {
        super(adapter, R.layout.enp_chatting_item_interview_right);
    }

    private void openInterviewNoteDetail(ChatMessageWrapper<IMMessage> item, String content) {
        AppUtils.startActivityWithExtra(activity, InterviewNoteDetailActivity.class, "invite_id", item.getInviteId());
    }

    private void openInviteDetail(ChatMessageWrapper<IMMessage> item, String content) {
        AppUtils.startActivityWithExtra(activity, InterviewNoteDetailActivity.class, "invite_id", item.getInviteId());
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        bindBubble(holder, item);

        IMMessage message = item.getMessage();
        holder.setText(R.id.tv_content, "已向求职者发送面试邀请");

        MsgStatusEnum status = message.getStatus();
        boolean isOutgoing = message.getDirect() == MsgDirectionEnum.Out;
        // Read means either the remote side marked the message read, or its time is at or before
        // the adapter's session time.
        boolean isRead = message.isRemoteRead() || message.getTime() <= adapter.getSessionTime();
        bindStatus(holder, status, isRead, isOutgoing, message.isInBlackList());

        int inviteStatus = ImMessageClassifier.getInstance().getInviteStep(item.getInviteId());

        RoundedImageView headImage = holder.getView(R.id.iv_head);
        // Outgoing messages load from getSessionName and incoming ones from getSessionAccount. The
        // placeholder also differs by direction: the HR default icon for outgoing, the male head
        // icon for incoming.
        Glide.with(activity)
                .load(isOutgoing ? adapter.getSessionName() : adapter.getSessionAccount())
                .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                .placeholder(isOutgoing ? R.mipmap.enp_chat_hr_default : R.mipmap.enp_head_male_icon)
                .into(headImage);

        // Steps from 4 up are folded into 2, so they show the "accepted" text. For example, step 6
        // becomes 2 and reads "job seeker accepted".
        if (inviteStatus >= 4) {
            inviteStatus = 2;
        }

        if (inviteStatus == 2 || inviteStatus == 3) {
            TextView extraText = holder.getView(R.id.tv_extraMessage);
            extraText.setVisibility(View.VISIBLE);
            LinkSpan.applyDefaultLinkSpan(extraText,
                    "求职者" + (inviteStatus == 2 ? "已接受" : "已拒绝") + "，",
                    "查看详情>>",
                    "",
                    s -> openInviteDetail(item, s));
        } else {
            // Steps below 2 get the link with no status prefix.
            TextView extraText = holder.getView(R.id.tv_extraMessage);
            extraText.setVisibility(View.VISIBLE);
            LinkSpan.applyDefaultLinkSpan(extraText,
                    "",
                    "查看详情>>",
                    "",
                    s -> openInterviewNoteDetail(item, s));
        }
    }

}
