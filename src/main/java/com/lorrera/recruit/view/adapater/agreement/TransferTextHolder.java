/*
 * Returns the message's raw content, like DEFAULT_TRANSFER, but first notifies a listener that the
 * item's text was requested.
 */
package com.lorrera.recruit.view.adapater.agreement;

import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TransferTextHolder implements TextTransfer {
    private TransferListener listener;

    public TransferTextHolder(TransferListener listener) {
        this.listener = listener;
    }

    public interface TransferListener {
        void onTransfer(ChatMessageWrapper<IMMessage> item);
    }

    @Override
    public String getText(ChatMessageWrapper<IMMessage> item) {
        // Runs on every getText call, before the text is returned. A null listener throws
        // NullPointerException here.
        listener.onTransfer(item);
        return DEFAULT_TRANSFER.getText(item);
    }
}
