/*
 * Supplies the text shown for a chat message; DEFAULT returns the wrapped message's own content,
 * and other providers can build on it.
 */
package com.app.lorrera.activity.adapter.chatcard;

import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageContentProvider {


    MessageContentProvider DEFAULT = new MessageContentProvider() {
        @Override
        public String getContent(ChatMessageWrapper<IMMessage> holder) {
            return holder.getData().getContent();
        }
    };


    String getContent(ChatMessageWrapper<IMMessage> holder);
}
