package com.app.lorrera.utils.chatfilter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.NimChatManager;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.chat.model.ChatContactRelative;
import com.app.lorrera.utils.chat.model.ChatContactRelativeStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the P2P recent contacts, newest first, plus per-account cached details, and pushes loads
 * and single-contact changes to its listeners.
 */
public class RecentContactLoader {
    private static final String TAG = "slin_" + RecentContactLoader.class.getSimpleName();

    private String currentAccount;
    private ChatContactRelativeStore messageCache;
    private int unreadCount = 0;
    private JSONArray pendingData;
    private List<LoaderListener> listeners;
    private List<RecentContact> recentContacts;
    private Activity activity;

    public interface LoaderListener {
        void onRecentContactsLoaded(List<RecentContact> contacts);

        // changeType: 1 = new contact, 2 = existing contact updated, 3 = contact removed
        void onContactChanged(int changeType, RecentContact contact, ChatContactRelative relative);
    }

    public RecentContactLoader(Activity activity) {
        this.activity = activity;
        messageCache = new ChatContactRelativeStore();
        recentContacts = new ArrayList<>();
        listeners = new ArrayList<>();
        currentAccount = UserPreferences.getNeteaseImUserId();
    }

    /**
     * Sets each contact's cached last message to the queried message whose uuid equals the
     * contact's recent message id. Listeners are notified even when the query returned null.
     */
    private void attachMessages(List contacts, List messages) {
        if (messages != null) {
            for (RecentContact contact : (List<RecentContact>) contacts) {
                for (IMMessage msg : (List<IMMessage>) messages) {
                    if (TextUtils.equals(contact.getRecentMessageId(), msg.getUuid())) {
                        messageCache.updateLastMessage(contact.getContactId(), msg);
                        break;
                    }
                }
            }
        }
        notifyContactsLoaded(recentContacts);
    }

    /**
     * Parses the server's communicate info for a newly added contact. Only the first data element
     * is used. Listeners are notified only on a successful, non-empty response; parse errors are
     * logged and dropped.
     */
    private void handleCommunicateInfo(int changeType, RecentContact contact, String response) {
        try {
            JSONObject respJson = new JSONObject(response);
            if (respJson.optBoolean("success")) {
                JSONArray jsonArray = respJson.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject itemJson = jsonArray.optJSONObject(0);
                    if (itemJson != null) {
                        String account = itemJson.optString(itemJson.optString("person_account"));
                        messageCache.updateFromJson(account, itemJson);
                        notifyContactChanged(changeType, contact, messageCache.get(account));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * A null message from the query produces no change notification at all.
     */
    private void attachMessage(RecentContact finalContact, int finalChangeType, IMMessage message) {
        if (message != null) {
            messageCache.updateLastMessage(finalContact.getContactId(), message);
            notifyContactChanged(finalChangeType, finalContact, messageCache.get(finalContact.getContactId()));
        }
    }

    /**
     * pendingData keeps its previous value when the response fails or is not a success.
     */
    private void parseHistoryResponse(String response) {
        try {
            JSONObject respJson = new JSONObject(response);
            if (respJson.optBoolean("success")) {
                pendingData = respJson.getJSONArray("data");
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            // In finally, so the recent-contact query runs even when the response could not be
            // parsed.
            NimChatManager.getInstance().queryRecentContacts(this::receiveHistoryMessages);
        }
    }

    private void onUserInfoLoaded(String account, NimUserInfo user) {
        if (user != null) {
            messageCache.updateUserInfo(account, user);
        } else {
            // Missing user info is only logged; the cache keeps whatever it had for this account.
            Log.e(TAG, "联系人加载失败: " + account);
        }
    }

    private void notifyContactChanged(int changeType, RecentContact contact, ChatContactRelative relative) {
        for (LoaderListener listener : listeners) {
            listener.onContactChanged(changeType, contact, relative);
        }
    }

    private void notifyContactsLoaded(List<RecentContact> contacts) {
        for (LoaderListener listener : listeners) {
            listener.onRecentContactsLoaded(contacts);
        }
    }

    /**
     * Merges the server data from the last history request into the cache, keyed by
     * "wangyi_account".
     */
    private void cacheAccountInfos() {
        if (pendingData != null && pendingData.length() > 0) {
            for (int i = 0; i < pendingData.length(); i++) {
                JSONObject json = pendingData.optJSONObject(i);
                if (json != null) {
                    String accountId = json.optString("wangyi_account");
                    messageCache.updateFromJson(accountId, json);
                }
            }
        }
    }

    /**
     * Uses locally cached user info when the SDK has it, otherwise fetches it asynchronously.
     */
    private void fetchUserInfo(String accountId) {
        NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(accountId);
        if (user != null) {
            messageCache.updateUserInfo(accountId, user);
        } else {
            NimChatManager.getInstance().fetchSingleUserInfo(accountId, info -> onUserInfoLoaded(accountId, info));
        }
    }

    public void addListener(LoaderListener listener) {
        listeners.add(listener);
    }

    /**
     * Deletes the contact from the SDK, this list and the cache. The total unread figure drops by
     * one at most, since it counts contacts rather than messages.
     */
    public void removeContact(String contactId) {
        RecentContact contact = null;
        ChatContactRelative relative = null;
        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact current = recentContacts.get(i);
            if (current.getContactId().equals(contactId)) {
                NIMClient.getService(MsgService.class).deleteRecentContact(current);
                relative = messageCache.get(contactId);
                recentContacts.remove(i);
                messageCache.remove(contactId);
                contact = current;
            }
        }
        if (contact != null) {
            if (contact.getUnreadCount() > 0) {
                unreadCount--;
            }
            notifyContactChanged(3, contact, relative);
        }
    }

    public ChatContactRelative getMessageState(String account) {
        return messageCache.get(account);
    }

    public List<RecentContact> getRecentContacts() {
        return recentContacts;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Replaces the whole list. Only P2P sessions are kept, but unreadCount counts every session
     * with unread messages. Example: unread counts 3, 0 and 2 on P2P contacts give unreadCount 2
     * and chatUnreadCount 5.
     */
    public void receiveHistoryMessages(List<RecentContact> contacts) {
        Log.d(TAG, "receiveHistoryMessage: " + contacts);
        recentContacts.clear();
        // An empty or null result clears the list and the counters but keeps the cache, then
        // notifies with the empty list.
        if (contacts != null && contacts.size() != 0) {
            messageCache.clear();
            ApiUrls.chatUnreadCount = 0;
            unreadCount = 0;
            List<String> messageIds = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) {
                RecentContact contact = contacts.get(i);
                if (contact.getUnreadCount() > 0) {
                    unreadCount++;
                }
                if (contact.getSessionType() == SessionTypeEnum.P2P) {
                    recentContacts.add(contact);
                    fetchUserInfo(contact.getContactId());
                    // For conversations whose latest message was sent by this account, that
                    // message is loaded so read receipts can later be matched against its time.
                    if (TextUtils.equals(contact.getFromAccount(), currentAccount)) {
                        messageIds.add(contact.getRecentMessageId());
                    }
                    if (contact.getUnreadCount() > 0) {
                        ApiUrls.chatUnreadCount += contact.getUnreadCount();
                    }
                }
            }

            cacheAccountInfos();
            if (messageIds.size() > 0) {
                // The listener notification waits for the message query when there are own
                // messages to attach.
                NimChatManager.getInstance().queryMessages(messageIds, messages -> attachMessages(contacts, messages));
            } else {
                notifyContactsLoaded(recentContacts);
            }
        } else {
            ApiUrls.chatUnreadCount = 0;
            unreadCount = 0;
            notifyContactsLoaded(recentContacts);
        }
    }

    /**
     * Moves the contact to the front: type 2 if it was already listed, otherwise type 1.
     */
    public void receiveNewMessage(RecentContact newContact) {
        Log.d(TAG, "receiveNewMessage: " + newContact);
        int changeType;
        RecentContact oldContact = null;
        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact curContact = recentContacts.get(i);
            if (TextUtils.equals(curContact.getContactId(), newContact.getContactId())) {
                oldContact = curContact;
                break;
            }
        }

        if (oldContact != null) {
            changeType = 2;
            recentContacts.remove(oldContact);
            // Clears the stale last message; it is set again only when the new message was sent by
            // this account.
            messageCache.updateLastMessage(oldContact.getContactId(), null);
        } else {
            changeType = 1;
        }

        recentContacts.add(0, newContact);
        Collection<String> muteList = NimChatManager.getInstance().getMuteList();
        // unreadCount rises only when a non-muted contact goes from no unread to some unread, so
        // repeat messages don't count twice.
        if (changeType == 1) {
            if (newContact.getUnreadCount() > 0 && !muteList.contains(newContact.getContactId())) {
                unreadCount++;
            }
        } else {
            if (oldContact.getUnreadCount() <= 0 && newContact.getUnreadCount() > 0 && !muteList.contains(newContact.getContactId())) {
                unreadCount++;
            }
        }

        // New contacts also get user info and server details; the server reply sends a second
        // change notification.
        if (changeType == 1) {
            fetchUserInfo(newContact.getContactId());
            Map<String, String> params = new HashMap<>();
            params.put("person_id", newContact.getContactId());
            int finalChangeType = changeType;
            NetWorkRequest.request(activity, "get_rong_communicate_info", params, result -> handleCommunicateInfo(finalChangeType, newContact, result));
        }

        if (TextUtils.equals(newContact.getFromAccount(), currentAccount)) {
            int finalChangeType1 = changeType;
            NimChatManager.getInstance().queryMessage(newContact.getRecentMessageId(), messages -> attachMessage(newContact, finalChangeType1, messages));
        } else {
            notifyContactChanged(changeType, newContact, messageCache.get(newContact.getContactId()));
        }
    }

    /**
     * Each receipt marks at most one contact: the first one in list order whose last message is
     * not newer than the receipt. Any match triggers a full reload notification rather than
     * per-contact changes.
     */
    public void markReceiptsRead(List<MessageReceipt> receipts) {
        boolean recentChanged = false;
        for (int j = 0; j < receipts.size(); j++) {
            MessageReceipt receipt = receipts.get(j);
            for (RecentContact contact : recentContacts) {
                if (!TextUtils.equals(receipt.getSessionId(), contact.getContactId()))
                    continue;

                ChatContactRelative relative = messageCache.get(contact.getContactId());
                if (relative == null)
                    continue;

                IMMessage lastMsg = relative.getLastMessage();
                if (lastMsg != null && receipt.getTime() >= lastMsg.getTime()) {
                    relative.setHasRead(true);
                    recentChanged = true;
                    break;
                }
            }
        }

        if (recentChanged) {
            notifyContactsLoaded(recentContacts);
        }
    }

    public void requestContactInfo(List<String> ids) {
        Map<String, String> params = new HashMap<>();
        // With null or empty ids the request is sent without an "ids" parameter.
        if (ids != null && ids.size() > 0) {
            String idsParams = TextUtils.join(",", ids);
            params.put("ids", idsParams);
        }
        NetWorkRequest.request(activity, "get_rong_communicate_info", params, result -> parseHistoryResponse(result));
    }
}
