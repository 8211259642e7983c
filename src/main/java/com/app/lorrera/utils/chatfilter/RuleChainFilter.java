/*
 * Shows a contact only when every FilterRule in an ordered list matches. It keeps no per-contact
 * state, so reload asks the owner to refresh pinned contacts instead of reloading.
 */
package com.app.lorrera.utils.chatfilter;

import android.util.Pair;

import com.app.lorrera.utils.chat.model.ChatContact;

import java.util.ArrayList;
import java.util.List;

public class RuleChainFilter implements ContactFilter {
    private final ChatContactFilter owner;
    private final List<FilterRule> rules = new ArrayList<>();

    public RuleChainFilter(ChatContactFilter owner) {
        this.owner = owner;
    }

    /**
     * Stops at the first failing rule, and an empty list matches every contact.
     */
    private boolean matchesAllRules(ChatContact state) {
        for (FilterRule rule : rules) {
            if (!rule.matches(state)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void reload() {
        owner.refreshPinned();
    }

    @Override
    public void resetBeforeLoad() {
    }

    /**
     * The changed flag is always false because no collection is tracked, and change type 3 yields
     * not shown.
     */
    @Override
    public Pair<Boolean, Boolean> evaluateChange(int changeType, ChatContact chatContact) {
        boolean shown = false;
        if (changeType != 3) {
            shown = matchesAllRules(chatContact);
        }
        return new Pair<>(shown, false);
    }

    @Override
    public void clear() {
        for (FilterRule rule : rules) {
            rule.clear();
        }
    }

    @Override
    public boolean accepts(ChatContact chatContact) {
        return matchesAllRules(chatContact);
    }

    /**
     * Rules are appended, so repeated calls extend the chain.
     */
    public void addRules(List<FilterRule> rules) {
        this.rules.addAll(rules);
    }
}
