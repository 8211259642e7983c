package com.app.lorrera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The job seeker's side of the NetEase IM: login with the account saved at app login, sessions,
 * history, unread counts, read receipts, user infos, and the accounts muted as "not interested".
 */
public class NimChatManager {
    private static final int HISTORY_PAGE = 20;
    private static final NimChatManager instance = new NimChatManager();
    private final Set<String> muteList = Collections.synchronizedSet(new HashSet<>());
    private Observer<List<RecentContact>> recentObserver;

    public interface Callback<T> {
        void onResult(T result);
    }

    public interface ChatQueryDataCallback<T> {
        void onQueryResult(T result);
    }

    /** Gets the whole recent-contact list when observing starts, then each batch of changed ones. */
    public interface ChatQueryRecentListener {
        void onRecentContactsChanged(List<RecentContact> contacts);

        void onRecentChanged(List<RecentContact> changed);
    }

    public static NimChatManager getInstance() {
        return instance;
    }

    private static MsgService msgService() {
        return NIMClient.getService(MsgService.class);
    }

    /** Starts the SDK, logged in at once when an IM account was saved at app login. */
    public void initSdk(Context context) {
        NIMClient.init(context, savedLoginInfo(), new SDKOptions());
    }

    private static LoginInfo savedLoginInfo() {
        String account = UserPreferences.getNeteaseImUserId();
        return TextUtils.isEmpty(account) ? null : new LoginInfo(account, UserPreferences.getNeteaseImUserSig());
    }

    /** Logs in again when the IM is not logged in with the saved account. */
    public void ensureLogin() {
        LoginInfo info = savedLoginInfo();
        if (info != null && !TextUtils.equals(NIMClient.getCurrentAccount(), info.getAccount())) {
            NIMClient.getService(AuthService.class).login(info);
        }
    }

    public void logout() {
        NIMClient.getService(AuthService.class).logout();
        muteList.clear();
    }

    ///////////////////////////////////////// sessions and messages /////////////////////////////////////////

    public int getUnreadCount(String account) {
        RecentContact contact = msgService().queryRecentContact(account, SessionTypeEnum.P2P);
        return contact == null ? 0 : contact.getUnreadCount();
    }

    public void clearUnread(String account) {
        if (!TextUtils.isEmpty(account)) {
            msgService().clearUnreadCount(account, SessionTypeEnum.P2P);
        }
    }

    public void sendReadReceipt(String account, IMMessage message) {
        if (!TextUtils.isEmpty(account) && message != null) {
            msgService().sendMessageReceipt(account, message);
        }
    }

    /**
     * Clears the session's unread count and tells the other side its newest message was read;
     * the callback (may be null) gets that message in a list.
     */
    public void markRecentAsRead(String account, RequestCallback<List<IMMessage>> callback) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        RecentContact contact = msgService().queryRecentContact(account, SessionTypeEnum.P2P);
        clearUnread(account);
        if (contact == null) {
            if (callback != null) {
                callback.onSuccess(new ArrayList<>());
            }
            return;
        }
        queryMessages(Collections.singletonList(contact.getRecentMessageId()), messages -> {
            if (!messages.isEmpty()) {
                sendReadReceipt(account, messages.get(0));
            }
            if (callback != null) {
                callback.onSuccess(messages);
            }
        });
    }

    /** An anchor at "now" for the first history page of a session. */
    public IMMessage createEmptyMessage(String account) {
        return MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0);
    }

    /** The page of messages older than the anchor, newest first. */
    public void queryHistory(IMMessage anchor, RequestCallback<List<IMMessage>> callback) {
        msgService().queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, HISTORY_PAGE, false).setCallback(callback);
    }

    public void queryMessage(String uuid, Callback<IMMessage> callback) {
        queryMessages(Collections.singletonList(uuid), messages -> callback.onResult(messages.isEmpty() ? null : messages.get(0)));
    }

    /** The messages with these ids; an empty list when the query fails. */
    public void queryMessages(List<String> uuids, Callback<List<IMMessage>> callback) {
        msgService().queryMessageListByUuid(uuids).setCallback(new ResultCallback<>(callback, new ArrayList<>()));
    }

    public void queryRecentContacts(ChatQueryDataCallback<List<RecentContact>> callback) {
        msgService().queryRecentContacts().setCallback(new ResultCallback<>(callback::onQueryResult, new ArrayList<>()));
    }

    /**
     * A reminder shown in the chat as if the other side had written it; chatType goes into the
     * remote extension as "send_chat_type", next to the extension values. The message is only
     * handed to the callback, not sent.
     */
    public void sendTextMessage(String account, String text, MsgDirectionEnum direction, String chatType,
                                Map<String, Object> extension, Callback<IMMessage> callback) {
        IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, text);
        Map<String, Object> remote = new HashMap<>();
        if (extension != null) {
            remote.putAll(extension);
        }
        remote.put("send_chat_type", chatType);
        message.setRemoteExtension(remote);
        callback.onResult(message);
    }

    ///////////////////////////////////////// observers /////////////////////////////////////////

    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(observer, register);
    }

    public void startObservingRecent(ChatQueryRecentListener listener) {
        stopObservingRecent();
        recentObserver = listener::onRecentChanged;
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        queryRecentContacts(listener::onRecentContactsChanged);
    }

    public void stopObservingRecent() {
        if (recentObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
            recentObserver = null;
        }
    }

    ///////////////////////////////////////// users /////////////////////////////////////////

    public void fetchUserInfo(String account) {
        fetchUserInfo(account, null);
    }

    public void fetchUserInfo(String account, RequestCallback<List<NimUserInfo>> callback) {
        InvocationFuture<List<NimUserInfo>> future = NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account));
        if (callback != null) {
            future.setCallback(callback);
        }
    }

    /** The account's info, or null when it has none. */
    public void fetchSingleUserInfo(String account, Callback<NimUserInfo> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(new ResultCallback<>(infos -> callback.onResult(infos.isEmpty() ? null : infos.get(0)), new ArrayList<>()));
    }

    ///////////////////////////////////////// mute list /////////////////////////////////////////

    /** The accounts marked "not interested": their messages count as no unread. */
    public Collection<String> getMuteList() {
        return new ArrayList<>(muteList);
    }

    /** Reloads the accounts whose chat settings say is_not_interested "1". */
    public void loadMuteList() {
        NetWorkRequest.request(null, "get_rong_person_account_set", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (!json.optBoolean("success")) {
                    return;
                }
                JSONArray settings = json.optJSONArray("data");
                if (settings == null) {
                    settings = new JSONArray().put(json.optJSONObject("data"));
                }
                Set<String> muted = new HashSet<>();
                for (int i = 0; i < settings.length(); i++) {
                    JSONObject setting = settings.optJSONObject(i);
                    if (setting != null && "1".equals(setting.optString("is_not_interested"))) {
                        muted.add(setting.optString("account_id"));
                    }
                }
                muteList.clear();
                muteList.addAll(muted);
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        });
    }

    /** Hands a result on, or the fallback when the SDK call fails (the recruiter's ImManager uses it too). */
    public static class ResultCallback<T> implements RequestCallback<T> {
        private final Callback<T> callback;
        private final T fallback;

        public ResultCallback(Callback<T> callback, T fallback) {
            this.callback = callback;
            this.fallback = fallback;
        }

        @Override
        public void onSuccess(T result) {
            callback.onResult(result == null ? fallback : result);
        }

        @Override
        public void onFailed(int code) {
            callback.onResult(fallback);
        }

        @Override
        public void onException(Throwable exception) {
            callback.onResult(fallback);
        }
    }
}
