/*
 * Filter rule that keeps chat contacts unless their relative data marks the account as filtered;
 * contacts with no relative data pass. It holds no state, so attachTo and clear do nothing.
 */
package com.app.lorrera.utils.filter;

import com.app.lorrera.utils.chat.model.ChatContact;
import com.app.lorrera.utils.chat.model.ChatContactRelative;
import com.app.lorrera.utils.chatfilter.ContactFilter;
import com.app.lorrera.utils.chatfilter.FilterRule;

public class ActiveFilter implements FilterRule {

    @Override
    public boolean matches(ChatContact chatContact) {
        ChatContactRelative chatContactRelative = chatContact.getContactRelative();
        if (chatContactRelative == null) {
            return true;
        }
        return !chatContactRelative.isAccountFiltered();
    }

    @Override
    public void attachTo(ContactFilter listener) {

    }

    @Override
    public void clear() {

    }
}
