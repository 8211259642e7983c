/*
 * Filter rule that keeps only contacts whose relative data reports a communicate value equal to
 * the chosen id, or every contact while the id is -1.
 */
package com.app.lorrera.utils.filter;

import com.app.lorrera.utils.chat.model.ChatContact;
import com.app.lorrera.utils.chat.model.ChatContactRelative;
import com.app.lorrera.utils.chatfilter.ContactFilter;
import com.app.lorrera.utils.chatfilter.FilterRule;

public class IdFilter implements FilterRule {
    /**
     * -1 means no filtering.
     */
    private int filterId = -1;
    private ContactFilter listener;

    @Override
    public void attachTo(ContactFilter listener) {
        this.listener = listener;
    }

    @Override
    public boolean matches(ChatContact chatContact) {
        ChatContactRelative chatContactRelative = chatContact.getContactRelative();
        boolean noFilter = filterId == -1;
        return noFilter || (chatContactRelative != null && chatContactRelative.getCommunicate() == filterId);
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
        // attachTo must have run first; setting an id reloads the attached contact list.
        listener.reload();
    }

    @Override
    public void clear() {
        // Resets without calling reload.
        this.filterId = -1;
    }
}
