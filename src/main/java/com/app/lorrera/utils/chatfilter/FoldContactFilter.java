/*
 * Splits contacts into shown and folded: contacts that fail an ActiveFilter rule set go into a
 * FoldContact collection instead of being shown. Both accepts and evaluateChange add failing
 * contacts to that collection, resetBeforeLoad empties it before a fresh load, and
 * getFoldedContacts hands out a separate object. Methods that touch the collection synchronize on
 * this instance.
 */
package com.app.lorrera.utils.chatfilter;

import android.util.Log;
import android.util.Pair;

import com.app.lorrera.utils.chat.model.ChatContact;
import com.app.lorrera.utils.chat.model.FoldContact;
import com.app.lorrera.utils.filter.ActiveFilter;

public class FoldContactFilter implements ContactFilter {
    private static final String TAG = "slin_" + FoldContactFilter.class.getSimpleName();
    private final FoldContact foldedContacts;
    private final ActiveFilter foldRuleSet;
    private final ChatContactFilter owner;
    private boolean enabled = true;

    public FoldContactFilter(ChatContactFilter contactFilter) {
        owner = contactFilter;
        foldedContacts = new FoldContact();
        foldRuleSet = new ActiveFilter();
        foldRuleSet.attachTo(FoldContactFilter.this);
    }

    /**
     * When filtering is disabled or there is no rule set, every contact passes, so nothing gets
     * folded.
     */
    private boolean matchesRuleSet(ChatContact chatContact) {
        if (!enabled) {
            return true;
        }
        if (foldRuleSet == null) {
            return true;
        }
        return foldRuleSet.matches(chatContact);
    }

    @Override
    public void reload() {
        owner.loadFromLoader();
    }

    @Override
    public synchronized void resetBeforeLoad() {
        foldedContacts.clear();
    }

    @Override
    public synchronized Pair<Boolean, Boolean> evaluateChange(int changeType, ChatContact chatContact) {
        // The contact is dropped first so its fold state is decided again; isChanged is true if it
        // had been folded.
        boolean isChanged = foldedContacts.remove(chatContact);
        boolean shown = false;
        // Change type 3 leaves the contact unfolded and not shown, returning (false, wasFolded).
        if (changeType != 3) {
            shown = matchesRuleSet(chatContact);
            if (!shown) {
                isChanged = true;
                foldedContacts.add(chatContact);
            }
        }
        return new Pair<>(shown, isChanged);
    }

    @Override
    public void clear() {
        foldRuleSet.clear();
        synchronized (this) {
            foldedContacts.clear();
        }
    }

    @Override
    public synchronized boolean accepts(ChatContact chatContact) {
        boolean shown = matchesRuleSet(chatContact);
        if (!shown) {
            foldedContacts.add(chatContact);
        }
        return shown;
    }

    /**
     * Built under the lock from the folded set, so callers get a new FoldContact rather than the
     * live field.
     */
    public synchronized FoldContact getFoldedContacts() {
        Log.d(TAG, "getFoldContact: " + foldedContacts);
        return new FoldContact(foldedContacts);
    }
}
