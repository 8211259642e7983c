// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.model.RecentContact): one session of the
// logged-in account, computed by the in-process store (see NimStore) from its newest message.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    String getContactId();

    String getFromAccount();

    String getFromNick();

    SessionTypeEnum getSessionType();

    String getRecentMessageId();

    String getContent();

    long getTime();

    int getUnreadCount();
}
