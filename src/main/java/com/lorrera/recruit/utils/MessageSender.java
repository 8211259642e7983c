/*
 * Sends one text message to a single peer through the NIM message service and reports the outcome.
 * The message is marked sending before dispatch, then success or fail once the SDK calls back. The
 * optional SendCallback gets the message on success, or a code and a throwable on failure.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * 消息发送辅助类
 */
public class MessageSender {

    public interface SendCallback {
        void onSuccess(IMMessage message);
        void onFailure(int code, Throwable e);
    }

    public static void sendTextMessage(String target, String msg, Map<String, Object> extras, SendCallback cb) {
        // A null or empty text returns at once without calling cb.
        if (TextUtils.isEmpty(msg))
            return;

        IMMessage textMessage = MessageBuilder.createTextMessage(target, SessionTypeEnum.P2P, msg);
        textMessage.setRemoteExtension(extras);
        textMessage.setStatus(MsgStatusEnum.sending);

        // The false argument marks this as a first send rather than a resend.
        NIMClient.getService(MsgService.class).sendMessage(textMessage, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        textMessage.setStatus(MsgStatusEnum.success);
                        if (cb != null) {
                            cb.onSuccess(textMessage);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        textMessage.setStatus(MsgStatusEnum.fail);
                        if (cb != null) {
                            // An SDK failure passes its own code with a generic exception. A
                            // thrown exception, handled below, passes -1 with the real throwable.
                            cb.onFailure(code, new Exception("failed"));
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        textMessage.setStatus(MsgStatusEnum.fail);
                        if (cb != null) {
                            cb.onFailure(-1, throwable);
                        }
                    }
                });
    }
}
