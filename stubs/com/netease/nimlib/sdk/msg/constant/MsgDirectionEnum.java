// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum): Out for a message
// the logged-in account sent, In for one it received.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out,
    In
}
