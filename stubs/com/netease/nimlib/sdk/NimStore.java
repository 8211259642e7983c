// Stand-in for the NetEase NIM IM SDK (no such class in the SDK): the in-process message store that
// serves every NIM service interface. There is no IM server here, so all accounts share this store:
// a sent message is stored and handed to the receive observers when its receiver is (or next
// becomes) the logged-in account; history, recent contacts, unread counts and read receipts are
// computed from the stored messages; user infos are what each account (or the backend, for its
// accounts) registered; black lists are kept per account, and the backend stand-in reads them and sends
// its own messages (sendAs).
// Results and events reach callbacks and observers on the main thread.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NimStore implements AuthService, MsgService, MsgServiceObserve, FriendService, UserService {

    /** Code of a call made while no account is logged in. */
    public static final int CODE_NOT_LOGGED_IN = 1000;
    /** Code of a revoke of a message that is not the logged-in account's own stored message. */
    public static final int CODE_NOT_FOUND = 404;

    private static final NimStore instance = new NimStore();

    public static NimStore getInstance() {
        return instance;
    }

    String account;
    boolean notificationOn = true;
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private long lastTime;

    /** Sent messages, oldest first. */
    private final List<Message> messages = new ArrayList<>();
    /** owner -> the accounts it blocked, with the time each was added. */
    private final Map<String, Map<String, Long>> blackLists = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    /** owner|contact -> time up to which the owner has read the contact's messages. */
    private final Map<String, Long> readTimes = new HashMap<>();
    /** reader|sender -> time of the newest message the reader sent a receipt for. */
    private final Map<String, Long> receiptTimes = new HashMap<>();
    /** owner|contact -> time of the newest message when the owner deleted the session. */
    private final Map<String, Long> deletedTimes = new HashMap<>();

    private final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receiptObservers = new ArrayList<>();
    private final List<Observer<RevokeMsgNotification>> revokeObservers = new ArrayList<>();

    private NimStore() {
    }

    private static String key(String a, String b) {
        return a + "|" + b;
    }

    /**
     * Message times here come from the device clock, where the SDK uses the time given by its
     * server. Forcing each time to be one above the last keeps every stored time distinct, even
     * with a clock that stalls or steps back. The strict comparisons in queries, read marks and
     * deleted-session marks rely on that.
     */
    private synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static <T> void notify(List<Observer<T>> observers, T event) {
        List<Observer<T>> copy;
        synchronized (instance) {
            copy = new ArrayList<>(observers);
        }
        post(() -> {
            for (Observer<T> observer : copy) {
                observer.onEvent(event);
            }
        });
    }

    private static <T> void register(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        synchronized (instance) {
            observers.remove(observer);
            if (register) {
                observers.add(observer);
            }
        }
    }

    // ---- results ----

    static final class Future<T> implements InvocationFuture<T> {
        private final T result;
        private final int code;

        Future(T result, int code) {
            this.result = result;
            this.code = code;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            post(() -> {
                if (code == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            });
        }
    }

    private static <T> Future<T> success(T result) {
        return new Future<>(result, 0);
    }

    private static <T> Future<T> failure(int code) {
        return new Future<>(null, code);
    }

    // ---- AuthService ----

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Any non-empty account logs in, and the token in the LoginInfo is never read. The NIM SDK
        // checks the token with its server and fails the login when it is wrong.
        if (info == null || TextUtils.isEmpty(info.getAccount())) {
            return failure(CODE_NOT_LOGGED_IN);
        }
        synchronized (this) {
            account = info.getAccount();
            chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
        }
        final String loggedIn = info.getAccount();
        // After the login callback (posted when setCallback is called) the waiting messages and
        // receipts reach the observers.
        post(() -> post(() -> deliverWaiting(loggedIn)));
        return success(info);
    }

    @Override
    public synchronized void logout() {
        account = null;
        chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    }

    private void deliverWaiting(String owner) {
        List<IMMessage> arrived = new ArrayList<>();
        List<MessageReceipt> receipts = new ArrayList<>();
        synchronized (this) {
            if (!TextUtils.equals(owner, account)) {
                return;
            }
            for (Message message : messages) {
                if (owner.equals(message.to) && !message.delivered && !message.inBlackList) {
                    message.delivered = true;
                    arrived.add(message);
                }
            }
            for (Map.Entry<String, Long> entry : receiptTimes.entrySet()) {
                String[] readerSender = entry.getKey().split("\\|", 2);
                if (owner.equals(readerSender[1])) {
                    receipts.add(new MessageReceipt(readerSender[0], entry.getValue()));
                }
            }
        }
        if (!arrived.isEmpty()) {
            notify(receiveObservers, arrived);
            notify(recentObservers, recentContactsOf(arrived));
        }
        if (!receipts.isEmpty()) {
            notify(receiptObservers, receipts);
        }
    }

    // ---- MsgService ----

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage imMessage, boolean resend) {
        Message message = (Message) imMessage;
        boolean toSelf;
        synchronized (this) {
            if (account == null) {
                message.status = MsgStatusEnum.fail;
                return failure(CODE_NOT_LOGGED_IN);
            }
            message.from = account;
            message.time = nextTime();
            message.status = MsgStatusEnum.success;
            Map<String, Long> receiverBlackList = blackLists.get(message.to);
            message.inBlackList = receiverBlackList != null && receiverBlackList.containsKey(account);
            // A resend passes the same object, and it is already stored. Removing it and adding it
            // again keeps the list ordered by time, because it was just given the newest time
            // above.
            if (!messages.contains(message)) {
                messages.add(message);
            } else {
                // a resend moves the message to the newest end
                messages.remove(message);
                messages.add(message);
            }
            toSelf = account.equals(message.to) && !message.inBlackList;
            if (toSelf) {
                message.delivered = true;
            }
        }
        if (toSelf) {
            notify(receiveObservers, Collections.singletonList(message));
        }
        notify(recentObservers, recentContactsOf(Collections.singletonList(message)));
        return success(null);
    }

    @Override
    public synchronized void updateIMMessage(IMMessage imMessage) {
        // Only the local extension and status are copied, and only from a different object with
        // the same uuid. Passing the stored object itself changes nothing here, since its fields
        // were already set by the caller.
        Message stored = find(imMessage.getUuid());
        if (stored != null && stored != imMessage) {
            stored.localExtension = imMessage.getLocalExtension();
            stored.status = imMessage.getStatus();
        }
    }

    @Override
    public InvocationFuture<Void> revokeMessage(IMMessage imMessage) {
        Message stored;
        synchronized (this) {
            if (account == null) {
                return failure(CODE_NOT_LOGGED_IN);
            }
            stored = find(imMessage.getUuid());
            if (stored == null || !account.equals(stored.from)) {
                return failure(CODE_NOT_FOUND);
            }
            messages.remove(stored);
        }
        notify(revokeObservers, new RevokeMsgNotification(stored, account));
        notify(recentObservers, recentContactsOf(Collections.singletonList(stored)));
        return success(null);
    }

    @Override
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        boolean toSelf;
        synchronized (this) {
            if (account == null) {
                return failure(CODE_NOT_LOGGED_IN);
            }
            String receiptKey = key(account, sessionId);
            Long before = receiptTimes.get(receiptKey);
            receiptTimes.put(receiptKey, Math.max(before == null ? 0 : before, message.getTime()));
            toSelf = account.equals(sessionId);
        }
        if (toSelf) {
            notify(receiptObservers, Collections.singletonList(new MessageReceipt(sessionId, message.getTime())));
        }
        return success(null);
    }

    /**
     * Messages of the anchor's session seen by the logged-in account: QUERY_OLD reads the newest
     * {@code limit} messages before the anchor (an anchor with time 0 reads from the newest),
     * QUERY_NEW the oldest {@code limit} after it. {@code asc} orders the result oldest first.
     */
    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> result = new ArrayList<>();
        synchronized (this) {
            if (account == null) {
                return failure(CODE_NOT_LOGGED_IN);
            }
            String contact = anchor.getSessionId();
            boolean old = direction == QueryDirectionEnum.QUERY_OLD;
            long anchorTime = anchor.getTime() == 0 && old ? Long.MAX_VALUE : anchor.getTime();
            List<Message> session = new ArrayList<>();
            for (Message message : messages) {
                if (isVisible(message) && contact.equals(message.otherParty(account))
                        && !message.uuid.equals(anchor.getUuid())
                        && (old ? message.time < anchorTime : message.time > anchorTime)) {
                    session.add(message);
                }
            }
            int from = old ? Math.max(0, session.size() - limit) : 0;
            int to = old ? session.size() : Math.min(limit, session.size());
            result.addAll(session.subList(from, to));
        }
        if (!asc) {
            Collections.reverse(result);
        }
        return success(result);
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        for (Message message : messages) {
            if (uuids.contains(message.uuid)) {
                result.add(message);
            }
        }
        return success(result);
    }

    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        if (account == null) {
            return failure(CODE_NOT_LOGGED_IN);
        }
        List<RecentContact> contacts = new ArrayList<>(newestBySession().values());
        Collections.sort(contacts, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return success(contacts);
    }

    @Override
    public synchronized RecentContact queryRecentContact(String contactId, SessionTypeEnum sessionType) {
        return account == null ? null : newestBySession().get(contactId);
    }

    @Override
    public void deleteRecentContact(RecentContact contact) {
        synchronized (this) {
            if (account == null || contact == null) {
                return;
            }
            String sessionKey = key(account, contact.getContactId());
            deletedTimes.put(sessionKey, lastTime);
            readTimes.put(sessionKey, lastTime);
        }
    }

    @Override
    public void clearUnreadCount(String contactId, SessionTypeEnum sessionType) {
        RecentContact changed;
        synchronized (this) {
            if (account == null) {
                return;
            }
            readTimes.put(key(account, contactId), lastTime);
            changed = newestBySession().get(contactId);
        }
        if (changed != null) {
            notify(recentObservers, Collections.singletonList(changed));
        }
    }

    /**
     * While a session is open its incoming messages count as read.
     */
    @Override
    public void setChattingAccount(String contactId, SessionTypeEnum sessionType) {
        synchronized (this) {
            chattingAccount = contactId == null ? MSG_CHATTING_ACCOUNT_NONE : contactId;
        }
        if (!MSG_CHATTING_ACCOUNT_NONE.equals(chattingAccount) && !MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount)) {
            clearUnreadCount(chattingAccount, sessionType);
        }
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        if (account == null) {
            return 0;
        }
        int total = 0;
        for (Contact contact : newestBySession().values()) {
            total += contact.unreadCount;
        }
        return total;
    }

    private Message find(String uuid) {
        for (Message message : messages) {
            if (message.uuid.equals(uuid)) {
                return message;
            }
        }
        return null;
    }

    /** A message is seen by its sender (unless sent for the receiver only), and by its receiver unless the receiver blocked the sender. */
    private boolean isVisible(Message message) {
        return account.equals(message.from) && !message.onlyReceiver || (account.equals(message.to) && !message.inBlackList);
    }

    private int unreadCount(String contactId) {
        if (contactId.equals(chattingAccount)) {
            return 0;
        }
        Long readTime = readTimes.get(key(account, contactId));
        int count = 0;
        for (Message message : messages) {
            if (contactId.equals(message.from) && account.equals(message.to) && !message.inBlackList
                    && (readTime == null || message.time > readTime)) {
                count++;
            }
        }
        return count;
    }

    /** The logged-in account's sessions with their newest message, leaving out deleted ones. */
    private Map<String, Contact> newestBySession() {
        Map<String, Message> newest = new LinkedHashMap<>();
        for (Message message : messages) {
            if (isVisible(message)) {
                newest.put(message.otherParty(account), message);
            }
        }
        Map<String, Contact> contacts = new LinkedHashMap<>();
        for (Map.Entry<String, Message> entry : newest.entrySet()) {
            Long deletedTime = deletedTimes.get(key(account, entry.getKey()));
            if (deletedTime == null || entry.getValue().time > deletedTime) {
                contacts.put(entry.getKey(), new Contact(entry.getKey(), entry.getValue(), unreadCount(entry.getKey())));
            }
        }
        return contacts;
    }

    /**
     * This method is synchronized, but its results are built before being handed to notify. An
     * observer therefore sees the sessions as they were when the event was made, even if the store
     * changes before the main thread runs it.
     */
    private synchronized List<RecentContact> recentContactsOf(List<? extends IMMessage> changed) {
        List<RecentContact> result = new ArrayList<>();
        if (account == null) {
            return result;
        }
        Map<String, Contact> sessions = newestBySession();
        Set<String> seen = new HashSet<>();
        for (IMMessage message : changed) {
            String contactId = ((Message) message).otherParty(account);
            Contact contact = sessions.get(contactId);
            if (contact != null && seen.add(contactId)) {
                result.add(contact);
            }
        }
        return result;
    }

    // ---- MsgServiceObserve ----

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(recentObservers, observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        register(receiptObservers, observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        register(revokeObservers, observer, register);
    }

    // ---- FriendService ----

    @Override
    public InvocationFuture<Void> addToBlackList(String contactId) {
        synchronized (this) {
            if (account == null) {
                return failure(CODE_NOT_LOGGED_IN);
            }
            Map<String, Long> blackList = blackLists.get(account);
            if (blackList == null) {
                blackList = new LinkedHashMap<>();
                blackLists.put(account, blackList);
            }
            blackList.put(contactId, System.currentTimeMillis());
        }
        return success(null);
    }

    @Override
    public InvocationFuture<Void> removeFromBlackList(String contactId) {
        synchronized (this) {
            if (account == null) {
                return failure(CODE_NOT_LOGGED_IN);
            }
            Map<String, Long> blackList = blackLists.get(account);
            if (blackList != null) {
                blackList.remove(contactId);
            }
        }
        return success(null);
    }

    @Override
    public synchronized boolean isInBlackList(String contactId) {
        Map<String, Long> blackList = account == null ? null : blackLists.get(account);
        return blackList != null && blackList.containsKey(contactId);
    }

    // ---- the backend's side of the IM service (its server API) ----

    /** The accounts the owner blocked, oldest first, with the time each was added. */
    public synchronized Map<String, Long> blackListOf(String owner) {
        Map<String, Long> blackList = blackLists.get(owner);
        return blackList == null ? new LinkedHashMap<>() : new LinkedHashMap<>(blackList);
    }

    /**
     * A text message the backend sends from one account to another, as its IM server API does: stored and
     * handed to the observers of the logged-in account when it is either side; onlyReceiver keeps it out of
     * the sender's own chat.
     */
    public void sendAs(String from, String to, String content, Map<String, Object> remoteExtension, boolean onlyReceiver) {
        Message message = new Message(to, SessionTypeEnum.P2P, MsgTypeEnum.text, content, null);
        message.setRemoteExtension(remoteExtension);
        boolean shown;
        synchronized (this) {
            message.from = from;
            message.time = nextTime();
            message.status = MsgStatusEnum.success;
            message.onlyReceiver = onlyReceiver;
            Map<String, Long> receiverBlackList = blackLists.get(to);
            message.inBlackList = receiverBlackList != null && receiverBlackList.containsKey(from);
            messages.add(message);
            message.delivered = to.equals(account) && !message.inBlackList;
            shown = account != null && isVisible(message);
        }
        if (shown) {
            notify(receiveObservers, Collections.singletonList(message));
        }
        notify(recentObservers, recentContactsOf(Collections.singletonList(message)));
    }

    /** Registers an account, or its new name and avatar, as the backend does for each of its accounts. */
    public synchronized void register(String account, String name, String avatar) {
        users.put(account, new User(account, name, avatar));
    }

    // ---- UserService ----

    @Override
    public synchronized NimUserInfo getUserInfo(String contactId) {
        return users.get(contactId);
    }

    @Override
    public synchronized InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        for (String id : accounts) {
            User user = users.get(id);
            if (user != null) {
                result.add(user);
            }
        }
        // none of them has an info: not found (an empty success would send a list that redraws on
        // success asking again without end)
        return result.isEmpty() && !accounts.isEmpty() ? failure(CODE_NOT_FOUND) : success(result);
    }

    @Override
    public synchronized InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (account == null) {
            return failure(CODE_NOT_LOGGED_IN);
        }
        User before = users.get(account);
        String name = before == null ? null : before.name;
        String avatar = before == null ? null : before.avatar;
        if (fields.containsKey(UserInfoFieldEnum.Name)) {
            name = String.valueOf(fields.get(UserInfoFieldEnum.Name));
        }
        if (fields.containsKey(UserInfoFieldEnum.AVATAR)) {
            avatar = String.valueOf(fields.get(UserInfoFieldEnum.AVATAR));
        }
        users.put(account, new User(account, name, avatar));
        return success(null);
    }

    // ---- models ----

    /**
     * A message; its direction and session are seen from the logged-in account.
     */
    public static class Message implements IMMessage {
        final String uuid = UUID.randomUUID().toString();
        String from;
        final String to;
        final SessionTypeEnum sessionType;
        final MsgTypeEnum msgType;
        final String content;
        final MsgAttachment attachment;
        public long time;
        MsgStatusEnum status = MsgStatusEnum.sending;
        Map<String, Object> remoteExtension;
        Map<String, Object> localExtension;
        Map<String, Object> pushPayload;
        CustomMessageConfig config;
        boolean inBlackList;
        boolean delivered;
        boolean onlyReceiver;

        public Message(String to, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
            this.from = instance.account;
            this.to = to;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
            this.time = System.currentTimeMillis();
        }

        String otherParty(String owner) {
            return owner != null && owner.equals(from) ? to : from;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return getDirect() == MsgDirectionEnum.Out ? to : from;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return from;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return from == null || from.equals(instance.account) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return status;
        }

        @Override
        public void setStatus(MsgStatusEnum status) {
            this.status = status;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return remoteExtension;
        }

        /**
         * Kept as the receiver gets it: sent as JSON, so JSON objects and arrays come back as maps
         * and lists.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void setRemoteExtension(Map<String, Object> remoteExtension) {
            this.remoteExtension = remoteExtension == null ? null : (Map<String, Object>) asJsonValue(remoteExtension);
        }

        @Override
        public Map<String, Object> getLocalExtension() {
            return localExtension;
        }

        @Override
        public void setLocalExtension(Map<String, Object> localExtension) {
            this.localExtension = localExtension;
        }

        @Override
        public void setPushPayload(Map<String, Object> pushPayload) {
            this.pushPayload = pushPayload;
        }

        @Override
        public CustomMessageConfig getConfig() {
            return config;
        }

        @Override
        public void setConfig(CustomMessageConfig config) {
            this.config = config;
        }

        /** The receiver sent a read receipt for this message or a later one. */
        @Override
        public boolean isRemoteRead() {
            synchronized (instance) {
                // The key is receiver|sender, matching the reader|sender key that
                // sendMessageReceipt writes when the receiver is logged in. A receipt for a later
                // message marks all earlier ones as read too.
                Long readTime = instance.receiptTimes.get(key(to, from));
                return readTime != null && readTime >= time;
            }
        }

        /** The receiver has the sender in its black list, so the message was kept from it. */
        @Override
        public boolean isInBlackList() {
            return inBlackList;
        }
    }

    private static Object asJsonValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, asJsonValue(((JSONObject) value).opt(name)));
            }
            return map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), asJsonValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(asJsonValue(((JSONArray) value).opt(i)));
            }
            return list;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(asJsonValue(item));
            }
            return list;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return String.valueOf(value);
    }

    /** A session of the logged-in account as of its newest message. */
    static final class Contact implements RecentContact, Serializable {
        final String contactId;
        final String fromAccount;
        final String fromNick;
        final SessionTypeEnum sessionType;
        final String recentMessageId;
        final String content;
        final long time;
        final int unreadCount;

        Contact(String contactId, Message newest, int unreadCount) {
            this.contactId = contactId;
            this.fromAccount = newest.from;
            User sender = instance.users.get(newest.from);
            this.fromNick = sender != null && sender.name != null ? sender.name : newest.from;
            this.sessionType = newest.sessionType;
            this.recentMessageId = newest.uuid;
            this.content = newest.content;
            this.time = newest.time;
            this.unreadCount = unreadCount;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getFromNick() {
            return fromNick;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getRecentMessageId() {
            return recentMessageId;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }
    }

    /** What an account registered about itself. */
    static final class User implements NimUserInfo, Serializable {
        final String account;
        final String name;
        final String avatar;

        User(String account, String name, String avatar) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }
}
