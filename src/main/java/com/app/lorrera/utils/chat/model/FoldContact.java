/*
 * Groups filtered contacts into one folded list entry with a fixed title, a count message and a
 * running total of unread messages. unreadNum goes up by a contact's unread count when it is added
 * and down by the stored contact's count when it is removed. The copy constructor takes a snapshot
 * of the list.
 */
package com.app.lorrera.utils.chat.model;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 折叠联系人
 */
public class FoldContact {
    private final String title;
    private final String content;
    private int unreadNum;
    private final List<ChatContact> foldContacts;

    public FoldContact() {
        title = "过滤消息";
        content = "{0}名HR对你十分感兴趣";
        unreadNum = 0;
        foldContacts = new ArrayList<>();
    }

    public void add(ChatContact contact) {
        // The count is read at the time of adding; later changes to the RecentContact do not
        // update the total.
        unreadNum += contact.getRecentContact().getUnreadCount();
        foldContacts.add(contact);
    }

    public void clear() {
        unreadNum = 0;
        foldContacts.clear();
    }

    public String getFormattedContent() {
        // Puts the number of folded contacts into {0}: three contacts give "3名HR对你十分感兴趣".
        return MessageFormat.format(content, foldContacts.size());
    }

    public List<ChatContact> getFoldContacts() {
        return foldContacts;
    }

    public String getTitle() {
        return title;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public boolean remove(ChatContact contact) {
        // indexOf uses ChatContact.equals, which compares only the contact id, so a different
        // instance with the same id removes the stored one, and the stored one's unread count is
        // subtracted.
        int index = foldContacts.indexOf(contact);
        if (index >= 0) {
            ChatContact removedContact = foldContacts.remove(index);
            unreadNum -= removedContact.getRecentContact().getUnreadCount();
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "FoldContact{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", unreadNum=" + unreadNum +
                ", foldContacts=" + foldContacts +
                '}';
    }

    public FoldContact(FoldContact another) {
        title = another.title;
        content = another.content;
        unreadNum = another.unreadNum;
        // The list is a new one, so later adds and removes on either object do not affect the
        // other, but both still hold the same ChatContact objects.
        foldContacts = new ArrayList<>(another.foldContacts);
    }
}
