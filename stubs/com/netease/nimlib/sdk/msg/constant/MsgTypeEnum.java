// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.constant.MsgTypeEnum): the kinds of message
// MessageBuilder makes.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text,
    image,
    audio
}
