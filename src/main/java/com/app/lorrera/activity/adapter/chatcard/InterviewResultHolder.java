/*
 * Renders an interview result message with its text, send status and avatar. It adds a result
 * label chosen from the invite step that ChatMessageFactory holds for the wrapper's invite id.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.ChatMessageFactory;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class InterviewResultHolder extends BaseChatRenderer {


    public InterviewResultHolder(ChatMessageAdapter adapter) {
        super(adapter, R.layout.chatting_item_interview_result);


    }


    @Override
    public void bind(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item) {
        bindCommon(helper, item);
        IMMessage msg = item.getData();
        helper.setText(R.id.tv_content, msg.getContent());
        bindSendStatus(helper, msg);

        int status = ChatMessageFactory.getInstance().getInviteStep(item.getInviteId());
        // Only step 5 (passed) or step 6 (not passed) shows the line; unlike the invite card,
        // higher steps are not mapped down, so step 7 hides it.
        if (status == 5 || status == 6) {
            helper.setGone(R.id.tv_extraMessage, true);
            ((TextView) helper.getView(R.id.tv_extraMessage)).setText(status == 5 ? "已通过" : "未通过");
        } else {
            helper.setGone(R.id.tv_extraMessage, false);
        }

        bindHead(helper, msg);
    }


}
