/*
 * Receives batches of incoming chat messages from the NIM SDK and forwards them to at most one
 * listener and to an open video interview screen. The single instance registers itself with
 * MsgServiceObserve when it is created, so loading the class is enough to start observing. Batches
 * are forwarded only while the company app is reported as running; otherwise this class ignores
 * them.
 */
package com.lorrera.recruit.service;

import com.basic.notification.NotificationSwitch;
import com.basic.appswitch.AppSwitchHelper;
import com.lorrera.recruit.view.VideoInterviewActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MessageObserver implements Observer<List<IMMessage>> {

    private static MessageObserver instance = new MessageObserver();
    private MessageListener listener;

    private MessageObserver() {
        // The true argument registers this observer rather than unregistering it.
        NIMClient.getService(MsgServiceObserve.class)
                .observeReceiveMessage(MessageObserver.this, true);
    }

    public static MessageObserver getInstance() {
        if (instance == null) {
            instance = new MessageObserver();
        }
        return instance;
    }

    @Override
    public void onEvent(List<IMMessage> imMessages) {
        if (AppSwitchHelper.getInstance().isCompanyAppRunning()) {
            if (listener != null) {
                listener.onMessagesReceived(imMessages, NotificationSwitch.getInstance().wasBackground);
            }
            // The video screen gets only the newest message of the batch, for example the third of
            // three, and empty batches are skipped.
            if (imMessages != null && VideoInterviewActivity.instance != null && !VideoInterviewActivity.instance.isFinishing()) {
                if (imMessages.size() > 0) {
                    VideoInterviewActivity.instance.onImMessage(imMessages.get(imMessages.size() - 1));
                }
            }
        }
    }

    /**
     * Replaces any previous listener, so only one receives callbacks.
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Clears only if the given listener is still the current one, so a stale caller cannot detach
     * a newer listener.
     */
    public void removeListener(MessageListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public interface MessageListener {
        void onMessagesReceived(List<IMMessage> imMessages, boolean wasBackground);
    }
}
