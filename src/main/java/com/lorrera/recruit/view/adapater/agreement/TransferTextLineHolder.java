/*
 * Binds a one-line tip layout whose text comes from the TextTransfer supplied at construction.
 */
package com.lorrera.recruit.view.adapater.agreement;

import androidx.annotation.NonNull;

import com.basic.util.ErrorUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TransferTextLineHolder extends BaseMessageItem {
    private TextTransfer transfer;

    public TransferTextLineHolder(ChatMessageAdapter adapter, TextTransfer transfer) {
        super(adapter, R.layout.enp_chat_item_line_tips);

        // The null check runs once, at construction, with the message "transfer must not be null".
        // bindItem then calls the transfer on every bind.
        ErrorUtils.showErrorIfNull(transfer, "transfer不能为空");
        this.transfer = transfer;
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        holder.setText(R.id.tv_content, this.transfer.getText(item));
    }
}
