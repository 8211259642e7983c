/*
 * Supplies tip text by first handing each requested wrapper to a ContentListener and then
 * returning the message's own content through MessageContentProvider.DEFAULT. Every request
 * therefore also notifies the listener.
 */
package com.app.lorrera.activity.adapter.chatcard;

import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ForwardingContentProvider implements MessageContentProvider {

    private ContentListener callback;

    public ForwardingContentProvider(ContentListener cb) {
        callback = cb;
    }


    @Override
    public String getContent(ChatMessageWrapper<IMMessage> holder) {
        callback.onResult(holder);
        return DEFAULT.getContent(holder);
    }

    public interface ContentListener {

        void onResult(ChatMessageWrapper<IMMessage> holder);
    }


}
