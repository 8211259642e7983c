/*
 * Pairs an instant-messaging RecentContact with its ChatContactRelative details, and takes its
 * identity only from the contact id copied at construction.
 */
package com.app.lorrera.utils.chat.model;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Objects;

/**
 * 聊天联系人
 */
public class ChatContact {
    private String contactId;
    private RecentContact recentContact;
    private ChatContactRelative contactRelative;

    public ChatContact(RecentContact recentContact, ChatContactRelative contactRelative) {
        // The id is read once here, so recentContact must not be null, and later changes to it do
        // not change this object's equality.
        this.contactId = recentContact.getContactId();
        this.recentContact = recentContact;
        this.contactRelative = contactRelative;
    }

    public ChatContactRelative getContactRelative() {
        return contactRelative;
    }

    public RecentContact getRecentContact() {
        return recentContact;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ChatContact.class != obj.getClass()) {
            return false;
        }

        ChatContact that = (ChatContact) obj;
        // Equality and the hash use only contactId, so two instances for the same contact count as
        // equal even when their relative data differ; FoldContact.remove relies on this through
        // indexOf.
        return Objects.equals(contactId, that.contactId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contactId);
    }

    @Override
    public String toString() {
        return "Contact{" +
                "contactId='" + contactId + '\'' +
                ", recentContact=" + recentContact +
                ", contactRelative=" + contactRelative +
                '}';
    }
}
