/*
 * Pairs an instant message with its creation time and a check-failure reason. The reason defaults
 * to "" and the time to 0. toString prints the message content and session id when a message is
 * set, and a placeholder text otherwise.
 */
package com.app.lorrera.net;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageItem {
    private String checkFailReason = "";
    private long createTime = 0;
    private IMMessage imMessage;

    public String getCheckFailReason() { return checkFailReason; }

    public long getCreateTime() { return createTime; }

    public IMMessage getImMessage() { return imMessage; }

    public void setCheckFailReason(String reason) { checkFailReason = reason; }

    public void setCreateTime(long time) { createTime = time; }

    public void setImMessage(IMMessage message) { imMessage = message; }


    @Override
    public String toString() {
        String baseInfo = " createTime:" + createTime + " checkFailReason" + checkFailReason;
        return imMessage != null ?
                "content:" + imMessage.getContent() + " targetId:" + imMessage.getSessionId() + baseInfo :
                "imMessage是null" + baseInfo;
    }
}
