/*
 * Decides the text a chat item shows for a message. DEFAULT_TRANSFER returns the message's raw
 * content.
 */
package com.lorrera.recruit.view.adapater.agreement;

import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface TextTransfer {
    TextTransfer DEFAULT_TRANSFER = new TextTransfer() {
        @Override
        public String getText(ChatMessageWrapper<IMMessage> item) {
            return item.getMessage().getContent();
        }
    };

    String getText(ChatMessageWrapper<IMMessage> item);
}
