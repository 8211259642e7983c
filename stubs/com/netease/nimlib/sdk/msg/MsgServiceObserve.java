// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.MsgServiceObserve): registers observers of
// the in-process store (see NimStore); register=false removes them again.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

public interface MsgServiceObserve {
    /** Messages delivered to the logged-in account. */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** Sessions of the logged-in account whose newest message or unread count changed. */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);

    /** Read receipts for messages the logged-in account sent. */
    void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register);

    /** Messages taken back by their sender. */
    void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register);
}
