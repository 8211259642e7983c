package com.lorrera.component.chat.observer;

import android.app.Activity;

import com.lorrera.component.chat.menu.MessageMenu;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the IM events of the open chat screens to them: a chat screen registers while it is shown
 * and is told of each message taken back, with the notice that replaces it in the list.
 */
public class AppForegroundState {
    private static final AppForegroundState instance = new AppForegroundState();
    private final List<NimObserverListener> listeners = new ArrayList<>();

    public interface NimObserverListener {
        void onMessageRevoked(RevokeMsgNotification notification, IMMessage message);
    }

    private final Observer<RevokeMsgNotification> revokeObserver = notification -> {
        IMMessage revoked = notification.getMessage();
        IMMessage notice = MessageMenu.revokedNotice(revoked, revoked.getDirect() == MsgDirectionEnum.Out);
        for (NimObserverListener listener : new ArrayList<>(listeners)) {
            listener.onMessageRevoked(notification, notice);
        }
    };

    public static AppForegroundState getInstance() {
        return instance;
    }

    /**
     * Read receipts never come for a message that was not delivered (failed or refused by the
     * blacklist), so its read state is left out.
     */
    public static boolean isReadStateIgnored(IMMessage message) {
        return message.getStatus() != MsgStatusEnum.success || message.isInBlackList();
    }

    public void register(Activity activity) {
        if (activity instanceof NimObserverListener && !listeners.contains(activity)) {
            if (listeners.isEmpty()) {
                NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, true);
            }
            listeners.add((NimObserverListener) activity);
        }
    }

    public void unregister(Activity activity) {
        if (listeners.remove(activity) && listeners.isEmpty()) {
            NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, false);
        }
    }
}
