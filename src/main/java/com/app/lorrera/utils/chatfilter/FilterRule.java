/*
 * Predicate over contacts that a ContactFilter can hold, with attach and clear hooks.
 */
package com.app.lorrera.utils.chatfilter;

import com.app.lorrera.utils.chat.model.ChatContact;

public interface FilterRule {
    void attachTo(ContactFilter filter);

    boolean matches(ChatContact state);

    void clear();

    /**
     * Rule that matches every contact and ignores attach and clear.
     */
    FilterRule ACCEPT_ALL = new FilterRule() {
        @Override
        public void attachTo(ContactFilter listener) {

        }

        @Override
        public boolean matches(ChatContact state) {
            return true;
        }

        @Override
        public void clear() {

        }
    };
}
