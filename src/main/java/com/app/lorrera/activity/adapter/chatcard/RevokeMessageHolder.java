/*
 * Renders a revoked-message notice with its own layout. It only writes the message's text content
 * into the content view and binds nothing else.
 */
package com.app.lorrera.activity.adapter.chatcard;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class RevokeMessageHolder extends BaseChatRenderer {

    public RevokeMessageHolder(ChatMessageAdapter adapter) {
        super(adapter, R.layout.chatting_item_revoke_message);
    }

    @Override
    public void bind(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> message) {
        holder.setText(R.id.tv_content, message.getMessage().getContent());
    }
}
