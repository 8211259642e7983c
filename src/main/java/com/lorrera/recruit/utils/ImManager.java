package com.lorrera.recruit.utils;

import android.app.Application;
import android.text.TextUtils;

import com.app.lorrera.utils.NimChatManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recruiter's IM (NetEase NIM) access: login with the IM account saved at login
 * (AppPrefs imUserId / imUserSig), sessions, history, receipts, unread counts and user infos.
 */
public class ImManager {
    /** Messages per history page. */
    private static final int PAGE_SIZE = 20;
    private static final ImManager instance = new ImManager();

    /** Set once the IM store is synced (login done, sessions read or messages arrived). */
    private boolean unreadCountReady = false;
    private RecentContactListener recentListener;

    public interface RecentContactListener {
        void onRecentContactsChanged(List<RecentContact> contacts);
    }

    public interface ResultCallback<T> extends NimChatManager.Callback<T> {
    }

    private final Observer<List<RecentContact>> recentObserver = contacts -> {
        if (recentListener != null) {
            recentListener.onRecentContactsChanged(contacts);
        }
    };

    private final Observer<List<IMMessage>> incomingObserver = messages -> unreadCountReady = true;

    public static ImManager getInstance() {
        return instance;
    }

    private static MsgService msgService() {
        return NIMClient.getService(MsgService.class);
    }

    /** The saved IM account, or null before the first login. */
    private static LoginInfo loginInfo() {
        String account = AppPrefs.getImUserId();
        return TextUtils.isEmpty(account) ? null : new LoginInfo(account, AppPrefs.getImUserSig());
    }

    public void init(Application application) {
        NIMClient.init(application, loginInfo(), new SDKOptions());
    }

    public void login() {
        LoginInfo info = loginInfo();
        if (info == null) {
            return;
        }
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
                unreadCountReady = true;
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    public void logout() {
        unreadCountReady = false;
        NIMClient.getService(AuthService.class).logout();
    }

    /** Vendor push channels (mix push) are not part of this build; messages arrive through the IM store. */
    public void enableMixPush(boolean enable) {
    }

    public void observeIncomingMessages(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, register);
    }

    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(observer, register);
    }

    public void registerRecentObserver(RecentContactListener listener) {
        recentListener = listener;
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
    }

    public void unregisterRecentObserver() {
        recentListener = null;
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
    }

    public boolean isUnreadCountReady() {
        return unreadCountReady;
    }

    public int getUnreadCount() {
        return msgService().getTotalUnreadCount();
    }

    public void clearUnread(String account) {
        msgService().clearUnreadCount(account, SessionTypeEnum.P2P);
    }

    /** The open chat: its messages count as read while it is shown. */
    public void setChattingAccount(String account) {
        msgService().setChattingAccount(account, SessionTypeEnum.P2P);
    }

    public void sendReceipt(String account, IMMessage message) {
        if (message != null) {
            msgService().sendMessageReceipt(account, message);
        }
    }

    /** Anchor for the first history page: reads from the newest message of the chat. */
    public IMMessage createEmptyMessage(String account) {
        return MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0);
    }

    /** The page of messages older than anchor, newest first. */
    public void queryHistoryMessages(IMMessage anchor, RequestCallback<List<IMMessage>> callback) {
        msgService().queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, PAGE_SIZE, false).setCallback(callback);
    }

    /** The sessions of the account; an empty list when they can't be read. */
    public void queryRecentContacts(ResultCallback<List<RecentContact>> callback) {
        msgService().queryRecentContacts().setCallback(new NimChatManager.ResultCallback<List<RecentContact>>(callback, new ArrayList<>()) {
            @Override
            public void onSuccess(List<RecentContact> result) {
                unreadCountReady = true;
                super.onSuccess(result);
            }
        });
    }

    /** The message with that uuid, or null. */
    public void queryMessageByUuid(String uuid, ResultCallback<IMMessage> callback) {
        queryMessagesByUuids(Collections.singletonList(uuid), messages -> callback.onResult(messages.isEmpty() ? null : messages.get(0)));
    }

    public void queryMessagesByUuids(List<String> uuids, ResultCallback<List<IMMessage>> callback) {
        msgService().queryMessageListByUuid(uuids).setCallback(new NimChatManager.ResultCallback<>(callback, new ArrayList<>()));
    }

    /** The user's info from the server, or null. */
    public void fetchSingleUserInfo(String account, ResultCallback<NimUserInfo> callback) {
        fetchUserInfoWithCallback(account, new NimChatManager.ResultCallback<List<NimUserInfo>>(infos -> callback.onResult(infos.isEmpty() ? null : infos.get(0)), new ArrayList<>()));
    }

    public void fetchUserInfoWithCallback(String account, RequestCallback<List<NimUserInfo>> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account)).setCallback(callback);
    }
}
