/*
 * Keeps the list of contacts that pass a single FilterRule: accepts appends passing contacts
 * during a load, evaluateChange re-places a changed contact, and resetBeforeLoad empties the list.
 * With no rule set, every contact passes.
 */
package com.app.lorrera.utils.chatfilter;

import android.util.Pair;

import com.app.lorrera.utils.chat.model.ChatContact;

import java.util.ArrayList;
import java.util.List;

public class RuleContactFilter implements ContactFilter {
    private final ChatContactFilter owner;
    private FilterRule rule;
    private final List<ChatContact> contacts = new ArrayList<>();

    public RuleContactFilter(ChatContactFilter contactFilter) {
        owner = contactFilter;
    }

    private boolean matchesRule(ChatContact chatContact) {
        if (rule == null) {
            return true;
        }
        return rule.matches(chatContact);
    }

    @Override
    public void reload() {
        owner.loadFromLoader();
    }

    @Override
    public void resetBeforeLoad() {
        contacts.clear();
    }

    @Override
    public Pair<Boolean, Boolean> evaluateChange(int changeType, ChatContact chatContact) {
        // One occurrence is removed before the re-test, so a change moves the contact rather than
        // duplicating it, and change type 3 only removes it.
        contacts.remove(chatContact);
        boolean shown = false;
        if (changeType != 3) {
            if (matchesRule(chatContact)) {
                shown = true;
                contacts.add(chatContact);
            }
        }
        return new Pair<>(shown, false);
    }

    @Override
    public void clear() {
        if (rule != null) {
            rule.clear();
        }
        contacts.clear();
    }

    @Override
    public boolean accepts(ChatContact chatContact) {
        boolean shown = matchesRule(chatContact);
        // Nothing is removed here, so accepting the same contact twice lists it twice; calling
        // resetBeforeLoad first keeps a load from duplicating entries.
        if (shown) {
            contacts.add(chatContact);
        }
        return shown;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ChatContact> getContacts() {
        return contacts;
    }

    public void setRule(FilterRule rule) {
        this.rule = rule;
    }
}
