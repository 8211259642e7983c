/*
 * Binds a dialog-style chat item: bubble, content and a single "invite to interview" button. The
 * button calls the adapter's chat options to open the invite flow.
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class InviteHolder extends DialogMessageItem {
    public InviteHolder(ChatMessageAdapter adapter) {
        super(adapter);
    }

    private void inviteInterview(View v) {
        adapter.getChatOptions().openInvite();
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        IMMessage message = item.getMessage();

        bindBubble(holder, item);

        bindContent(holder, item);

        // Only one button is bound; the lambda ignores the view and calls inviteInterview.
        bindAgreeOnly(holder, "邀请面试", v -> inviteInterview(v));
    }

}
