/*
 * Keeps one ChatContactRelative per session id in a HashMap and updates it piece by piece. Each
 * update method goes through getOrCreate, so the first update for a session creates its entry and
 * later updates change that same object. get returns null for a session that was never updated or
 * has been removed.
 */
package com.lorrera.recruit.model;

import com.lorrera.component.chat.observer.AppForegroundState;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatContactRelativeStore {

    private HashMap<String, ChatContactRelative> contactMap = new HashMap<>();

    public ChatContactRelativeStore() {

    }

    /**
     * Lazily adds an empty contact on first use, synchronized on the store, so the update methods
     * never see a null entry.
     */
    private synchronized ChatContactRelative getOrCreate(String sessionId) {
        ChatContactRelative contact = contactMap.get(sessionId);
        if (contact == null) {
            contact = new ChatContactRelative();
            contactMap.put(sessionId, contact);
        }
        return contact;
    }


    public void clearAll() {
        contactMap.clear();
    }


    public ChatContactRelative get(String sessionId) {
        return contactMap.get(sessionId);
    }

    public void remove(String sessionId) {
        contactMap.remove(sessionId);
    }


    /**
     * optString gives an empty string and optInt gives 0 for missing keys, so a partial JSON
     * overwrites earlier values with these defaults.
     */
    public void updateFromJson(String sessionId, JSONObject json) {
        ChatContactRelative contact = getOrCreate(sessionId);
        contact.setJobId(json.optString("job_id"));
        contact.setJobName(json.optString("station"));
        contact.setStatus(json.optInt("chat_status", 0));
        contact.setCompanyNames(json.optString("company_name"));
        contact.setCommunicate(json.optInt("is_communication", 0));
    }


    public void updateLastMessage(String sessionId, IMMessage message) {
        ChatContactRelative contact = getOrCreate(sessionId);
        contact.setLastMessage(message);
        // Read defaults to true, and only an outgoing message whose read state is not ignored
        // takes the remote-read flag. For example, an incoming message or a null message leaves
        // the contact marked read.
        boolean hasRead = true;
        if (message != null && message.getDirect() == MsgDirectionEnum.Out) {
            if (!AppForegroundState.isReadStateIgnored(message)) {
                hasRead = message.isRemoteRead();
            } else {
                hasRead = true;
            }
        }
        contact.setHasRead(hasRead);
    }

    /**
     * accountInfo must be non-null, and its name and avatar are copied as given.
     */
    public void updateUserInfo(String sessionId, NimUserInfo accountInfo) {
        ChatContactRelative contact = getOrCreate(sessionId);
        contact.setContactName(accountInfo.getName());
        contact.setAvatar(accountInfo.getAvatar());
    }
}
