/*
 * Contract for contact filters: accepts tests one contact, and evaluateChange re-tests a changed
 * one, returning shown and changed flags.
 */
package com.app.lorrera.utils.chatfilter;

import android.util.Pair;

import com.app.lorrera.utils.chat.model.ChatContact;

public interface ContactFilter {
    Pair<Boolean, Boolean> evaluateChange(int changeType, ChatContact chatContact);

    boolean accepts(ChatContact chatContact);

    void reload();

    void resetBeforeLoad();

    void clear();
}
