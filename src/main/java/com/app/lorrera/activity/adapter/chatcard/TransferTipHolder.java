/*
 * Renders a one-line tip row with layout enp_chat_item_line_tips whose text comes from the
 * MessageContentProvider passed in at construction, so callers choose the text without
 * subclassing.
 */
package com.app.lorrera.activity.adapter.chatcard;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.basic.util.ErrorUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TransferTipHolder extends BaseChatRenderer {

    private MessageContentProvider transferer;

    public TransferTipHolder(ChatMessageAdapter adapter, MessageContentProvider transfer) {
        super(adapter, R.layout.enp_chat_item_line_tips);
        ErrorUtils.showErrorIfNull(transfer, "transfer不能为空");
        transferer = transfer;
    }


    @Override
    public void bind(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item) {

        // Only the content text is bound here, with no avatar, send status or common fields, and
        // the provider is asked again on every bind.
        helper.setText(R.id.tv_content, transferer.getContent(item));

    }


}
