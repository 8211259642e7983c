// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.constant.SessionTypeEnum): one-to-one chats,
// the only kind the app uses.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
