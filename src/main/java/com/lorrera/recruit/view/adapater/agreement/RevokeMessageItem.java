/*
 * Binds a revoked-message row by showing the message's content in tv_content; unlike the other
 * items, it sets no bubble, status or long-press menu.
 */
package com.lorrera.recruit.view.adapater.agreement;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class RevokeMessageItem extends BaseMessageItem {

    public RevokeMessageItem(ChatMessageAdapter adapter) {
        super(adapter, R.layout.enp_chatting_item_revoke_message);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper) {
        holder.setText(R.id.tv_content, wrapper.getData().getContent());
    }
}
