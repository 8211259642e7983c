// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.model.MessageReceipt): the contact read the
// messages of this session sent up to the given time.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class MessageReceipt implements Serializable {
    private final String sessionId;
    private final long time;

    public MessageReceipt(String sessionId, long time) {
        this.sessionId = sessionId;
        this.time = time;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTime() {
        return time;
    }
}
