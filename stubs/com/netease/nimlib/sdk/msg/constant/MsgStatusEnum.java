// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.constant.MsgStatusEnum): a message's sending
// or reading state.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending,
    success,
    fail,
    read,
    unread
}
