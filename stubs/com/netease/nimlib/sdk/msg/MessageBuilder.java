// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.MessageBuilder): makes the messages the
// in-process store (see NimStore) sends, from the logged-in account to the given one.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new NimStore.Message(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new NimStore.Message(sessionId, sessionType, MsgTypeEnum.image, "[图片]",
                new ImageAttachment(file));
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return new NimStore.Message(sessionId, sessionType, MsgTypeEnum.audio, "[语音]",
                new AudioAttachment(file, duration));
    }

    /**
     * An anchor for history queries: time 0 reads from the newest message of the session.
     */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        NimStore.Message message = new NimStore.Message(sessionId, sessionType, MsgTypeEnum.text, "", null);
        message.time = time;
        return message;
    }
}
