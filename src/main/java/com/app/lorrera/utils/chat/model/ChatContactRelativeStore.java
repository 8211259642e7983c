/*
 * Keeps one ChatContactRelative per contact id in a map and fills it from server JSON, the latest
 * message and the user profile. Each update method gets or creates the entry through getOrCreate,
 * so updates for the same id build up on one object. get returns null for an id that was never
 * updated or has been removed.
 */
package com.app.lorrera.utils.chat.model;

import android.text.TextUtils;

import com.lorrera.component.chat.observer.AppForegroundState;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatContactRelativeStore {
    private HashMap<String, ChatContactRelative> contactRelatives = new HashMap<>();

    /**
     * Lookup and insert run under the instance lock, so two threads updating a new id at once get
     * the same object.
     */
    private synchronized ChatContactRelative getOrCreate(String contactId) {
        ChatContactRelative relative = contactRelatives.get(contactId);
        if (relative == null) {
            relative = new ChatContactRelative();
            contactRelatives.put(contactId, relative);
        }
        return relative;
    }

    public void clear() {
        contactRelatives.clear();
    }

    public ChatContactRelative get(String contactId) {
        return contactRelatives.get(contactId);
    }

    public void remove(String contactId) {
        contactRelatives.remove(contactId);
    }

    public void updateFromJson(String contactId, JSONObject json) {
        ChatContactRelative relative = getOrCreate(contactId);
        relative.setJobId(json.optString("job_flag"));
        relative.setJobName(json.optString("station"));
        relative.setStatus(json.optInt("chat_status", 0));
        relative.setCompanyNames(json.optString("company_name"));
        relative.setCommunicate(json.optInt("is_communication", 0));
        relative.setHrStation(json.optString("hr_station"));
        // Only the exact string "1" counts; a missing key gives an empty string and so false.
        relative.setAccountFiltered(TextUtils.equals(json.optString("account_filtered"), "1"));
    }

    public void updateLastMessage(String contactId, IMMessage message) {
        ChatContactRelative relative = getOrCreate(contactId);
        relative.setLastMessage(message);
        // Read state is tracked only for outgoing messages that AppForegroundState does not
        // ignore, where hasRead follows whether the other side has read the message; incoming,
        // null or ignored messages count as read.
        if (message != null && message.getDirect() == MsgDirectionEnum.Out && !AppForegroundState.isReadStateIgnored(message)) {
            relative.setHasRead(message.isRemoteRead());
        } else {
            relative.setHasRead(true);
        }
    }

    /**
     * userInfo must not be null, since its name and avatar are read directly.
     */
    public void updateUserInfo(String contactId, NimUserInfo userInfo) {
        ChatContactRelative relative = getOrCreate(contactId);
        relative.setContactName(userInfo.getName());
        relative.setAvatar(userInfo.getAvatar());
    }
}
