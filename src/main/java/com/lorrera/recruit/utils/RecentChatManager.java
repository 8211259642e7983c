/*
 * Keeps the current user's one-to-one recent IM sessions and tells each registered ContactListener
 * about changes. A ChatContactRelativeStore, keyed by contact id, holds server profile data, IM
 * user info, each session's last message and its read state. A full refresh starts at
 * queryPersonStatus: the server reply is parsed into contactsJson, then recent IM sessions are
 * queried and handed to onRecentContacts. That method rebuilds the list, sums unread counts into
 * UrlConfig.chatUnreadCount and fetches the last messages this user sent. onContactUpdated and
 * onReceiptsReceived apply single changes, reported with change mode 1 for insert, 2 for update
 * and 3 for removal.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lorrera.recruit.model.ChatContactRelative;
import com.lorrera.recruit.model.ChatContactRelativeStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentChatManager {

    private static final String TAG = "l0";

    public interface ContactListener {
        void onContactsChanged(List<RecentContact> contacts);       // 整个联系人列表变更

        void onContactItemUpdated(int changeMode, RecentContact contact, ChatContactRelative chatContactRelative);    // 某项联系人变更
    }

    // 该页面所在的Activity
    private Activity activity;
    // IM最近会话列表
    private List<RecentContact> recentContacts;
    // 联系人委派项缓存
    private ChatContactRelativeStore chatCache;
    // 消息通知监听
    private List<ContactListener> listeners;
    // 当前用户ID
    private String myAccount;
    // 招聘联系服务器返回的联系人列表
    private JSONArray contactsJson;

    public RecentChatManager(Activity activity) {
        this.activity = activity;
        chatCache = new ChatContactRelativeStore();
        recentContacts = new ArrayList<>();
        listeners = new ArrayList<>();
        myAccount = AppPrefs.getImUserId();
    }

    // 刷新消息内容
    private void attachMessages(List contacts, List fetchedMessages) {
        if (fetchedMessages == null)
            return;

        // Each contact is matched on its recent message id against a fetched message's uuid, so it
        // gets at most one message. This loop walks the unfiltered list from onRecentContacts,
        // while listeners receive the filtered recentContacts.
        for (RecentContact item : (List<RecentContact>) contacts) {
            for (IMMessage message : (List<IMMessage>) fetchedMessages) {
                if (TextUtils.equals(item.getRecentMessageId(), message.getUuid())) {
                    chatCache.updateLastMessage(item.getContactId(), message);
                    break;
                }
            }
        }

        notifyContactListChanged(recentContacts);
    }

    // 处理联系人状态
    private void handleStatusResponse(int changeMode, RecentContact contact, String content) {
        try {
            JSONObject data = new JSONObject(content);
            // Only the first element of "data" is used. Its "person_account" keys the cache entry,
            // and the entry read back after the update is what listeners receive. Any parse error
            // is logged and no one is notified.
            if (data.optBoolean("success")) {
                JSONArray array = data.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    JSONObject first = array.optJSONObject(0);
                    if (first != null) {
                        String account = first.optString("person_account");
                        chatCache.updateFromJson(account, first);

                        ChatContactRelative item = chatCache.get(account);
                        notifyContactUpdated(changeMode, contact, item);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    // 某项联系人消息更新通知
    private void onMessageLoaded(RecentContact contact, int changeMode, IMMessage message) {
        // With no message loaded, listeners are not told about this update.
        if (message == null)
            return;

        chatCache.updateLastMessage(contact.getContactId(), message);
        ChatContactRelative item = chatCache.get(contact.getContactId());
        notifyContactUpdated(changeMode, contact, item);
    }

    private void notifyContactUpdated(int changeMode, RecentContact contact, ChatContactRelative contactRelative) {
        for (ContactListener listener : listeners) {
            listener.onContactItemUpdated(changeMode, contact, contactRelative);
        }
    }

    private void notifyContactListChanged(List<RecentContact> contacts) {
        for (ContactListener listener : listeners) {
            listener.onContactsChanged(contacts);
        }
    }

    private void cacheUserInfos() {
        // With no server list yet, or an empty one, the cache is left as it is.
        if (contactsJson == null || contactsJson.length() <= 0) {
            return;
        }

        for (int i = 0; i < contactsJson.length(); i++) {
            JSONObject contact = contactsJson.optJSONObject(i);
            if (contact == null) {
                continue;
            }

            // Each entry is keyed by "person_account"; entries that are not JSON objects are
            // skipped.
            String account = contact.optString("person_account");
            chatCache.updateFromJson(account, contact);
        }
    }

    private void parseContactsResponse(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.optBoolean("success")) {
                // If success is false, contactsJson keeps its previous value; a missing "data"
                // array throws and is logged.
                contactsJson = jsonObject.getJSONArray("data");
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
        } finally {
            // Placed in finally, so the IM recent-session query runs even when the response could
            // not be parsed.
            ImManager.getInstance().queryRecentContacts(this::onRecentContacts);
        }
    }

    private void onUserInfoLoaded(String account, NimUserInfo info) {
        if (info != null) {
            chatCache.updateUserInfo(account, info);
        } else {
            Log.e(TAG, "联系人加载失败: " + account);
        }
    }

    private void loadUserInfo(String account) {
        // The SDK's locally cached user info is used when present; otherwise it is fetched and
        // stored once onUserInfoLoaded runs.
        NimUserInfo info = NIMClient.getService(UserService.class).getUserInfo(account);
        if (info != null) {
            chatCache.updateUserInfo(account, info);
        } else {
            ImManager.getInstance().fetchSingleUserInfo(account, (fetchedInfo) -> {
                onUserInfoLoaded(account, fetchedInfo);
            });
        }
    }

    public void addListener(ContactListener listener) {
        listeners.add(listener);
    }

    // 删除联系人
    public void removeContact(String contactId) {
        // Listeners hear mode 3 only when a matching session was found; an unknown id changes
        // nothing.
        RecentContact contact = null;
        ChatContactRelative relative = null;

        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact item = recentContacts.get(i);
            if (item.getContactId().equals(contactId)) {
                // The session is deleted from the IM SDK as well as from this list and the cache.
                NIMClient.getService(MsgService.class).deleteRecentContact(item);
                relative = chatCache.get(contactId);
                recentContacts.remove(i);
                chatCache.remove(contactId);
                contact = item;
            }
        }

        // 最近会话列表变更
        if (contact != null)
            notifyContactUpdated(3, contact, relative);
    }

    // 获取最近会话列表
    public List<RecentContact> getContacts() {
        // Returns the same list this class mutates, not a copy.
        return recentContacts;
    }

    // 获取近期会话委派项
    public ChatContactRelative getChatItem(String contactId) {
        return chatCache.get(contactId);
    }

    // IM的最近会话列表刷新
    public void onRecentContacts(List<RecentContact> contacts) {
        // The list is cleared first, so null or empty input leaves it empty and listeners get an
        // empty list; the cache is kept in that case.
        recentContacts.clear();
        if(contacts == null || contacts.size() == 0){
            UrlConfig.chatUnreadCount = 0;
            notifyContactListChanged(recentContacts);
            return;
        }

        // The cache is emptied only when sessions exist; cacheUserInfos below refills the server
        // data from the last contactsJson.
        chatCache.clearAll();
        UrlConfig.chatUnreadCount = 0;
        List ids = new ArrayList();

        for (int i = 0; i < contacts.size(); i++) {
            RecentContact contact = contacts.get(i);
            // Sessions other than P2P are left out of both the list and the unread total.
            if (contact.getSessionType() != SessionTypeEnum.P2P)
                continue;

            recentContacts.add(contact);
            loadUserInfo(contact.getContactId());

            // Only sessions whose last message this user sent need that message loaded, so its
            // read state can be tracked against receipts.
            if(TextUtils.equals(contact.getFromAccount(), myAccount)) {
                ids.add(contact.getRecentMessageId());
            }

            if (contact.getUnreadCount() > 0) {
                // For example, unread counts 2, 0 and 3 give a total of 5.
                UrlConfig.chatUnreadCount += contact.getUnreadCount();
            }
        }

        cacheUserInfos();

        // Listeners are notified once, either here or after attachMessages receives the messages.
        if (ids.size() > 0) {
            ImManager.getInstance().queryMessagesByUuids(ids, (messages) -> {
                attachMessages(contacts, messages);
            });
        } else {
            notifyContactListChanged(recentContacts);
        }
    }

    // IM某项最近会话更新
    public void onContactUpdated(RecentContact contact) {
        RecentContact sameChat = null;
        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact item = recentContacts.get(i);
            if (TextUtils.equals(item.getContactId(), contact.getContactId())) {
                sameChat = item;
                break;
            }
        }

        // Mode 2 is for a session already listed and 1 for a new one. The old entry is removed so
        // the session appears only once, at the front.
        int changeMode = 2; // 默认为更新
        if (sameChat != null) {
            recentContacts.remove(sameChat);
            // The old last message is dropped so its read state does not show against the new
            // message before that message is loaded.
            chatCache.updateLastMessage(sameChat.getContactId(), null);
        } else {
            changeMode = 1; // 为插入
        }

        recentContacts.add(0, contact);

        if (changeMode == 1) {
            // New sessions also get user info and a server status request. handleStatusResponse
            // then notifies again, so an insert can reach listeners twice.
            loadUserInfo(contact.getContactId());
            Map params = new HashMap();
            params.put("person_id", contact.getContactId());

            int finalChangeMode = changeMode;
            NetWorkRequestUtils.request(activity, "chat_person_status", params, (response) -> {
                handleStatusResponse(finalChangeMode, contact, response);
            });
        }

        // 最新一条消息是自己发的， 主要为了填充消息是否已读的逻辑数据
        if (TextUtils.equals(contact.getFromAccount(), myAccount)) {
            int finalChangeMode1 = changeMode;
            ImManager.getInstance().queryMessageByUuid(contact.getRecentMessageId(), (message) -> onMessageLoaded(contact, finalChangeMode1, message));
        } else {
            notifyContactUpdated(changeMode, contact, chatCache.get(contact.getContactId()));
        }
    }

    // 消息已读回执变更, 针对消息是自己发送的
    public void onReceiptsReceived(List<MessageReceipt> receipts) {
        boolean needNotify = false;
        for (int i = 0; i < receipts.size(); i++) {
            MessageReceipt receipt = receipts.get(i);

            for (RecentContact contact : recentContacts) {
                if (!TextUtils.equals(receipt.getSessionId(), contact.getContactId()))
                    continue;

                ChatContactRelative relative = chatCache.get(contact.getContactId());
                if (relative == null)
                    continue;

                IMMessage lastMessage = relative.getLastMessage();
                if (lastMessage == null)
                    continue;

                // 时间有重合, 已读
                if (receipt.getTime() >= lastMessage.getTime()) {
                    // A receipt at time 1000 marks a last message sent at 900 as read; a receipt
                    // at 800 would not.
                    relative.setHasRead(true);
                    needNotify = true;
                    // The break ends only the scan of contacts for this receipt; the next receipt
                    // is still checked.
                    break;
                }
            }
        }

        // Listeners get the whole list once, however many receipts matched.
        if (needNotify)
            notifyContactListChanged(recentContacts);
    }

    // 查询聊天列表
    public void queryPersonStatus(List<String> ids) {
        Map params = new HashMap();
        if (ids != null && ids.size() > 0) {
            // Ids are joined with commas, for example "a,b"; with null or empty ids the request is
            // sent without an "ids" entry.
            params.put("ids", TextUtils.join(",", ids));
        }

        NetWorkRequestUtils.request(activity, "chat_person_status", params, (response) -> {
            parseContactsResponse(response);
        });
    }
}
