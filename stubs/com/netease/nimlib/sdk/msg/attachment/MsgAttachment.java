// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.attachment.MsgAttachment): the file part of
// an image or audio message.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
}
