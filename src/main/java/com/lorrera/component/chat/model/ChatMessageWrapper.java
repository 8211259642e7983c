package com.lorrera.component.chat.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a chat list: the message, the row type the adapter draws it with, its chat type or
 * invite id, and the fields copied from the message's card data.
 */
public class ChatMessageWrapper<T> implements MultiItemEntity {
    private final int itemType;
    private final T message;
    private final String chatType;
    private final String inviteId;
    private final Map<String, Object> extras = new HashMap<>();

    public ChatMessageWrapper(int itemType, T message, String inviteId) {
        this.itemType = itemType;
        this.message = message;
        this.chatType = "";
        this.inviteId = inviteId;
    }

    public ChatMessageWrapper(int itemType, String chatType, T message) {
        this.itemType = itemType;
        this.message = message;
        this.chatType = chatType;
        this.inviteId = "";
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public T getMessage() {
        return message;
    }

    public T getData() {
        return message;
    }

    public String getChatType() {
        return chatType;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void addField(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
