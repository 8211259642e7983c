package com.app.lorrera.utils.chatfilter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.app.lorrera.utils.chat.model.ChatContact;
import com.app.lorrera.utils.chat.model.ChatContactRelative;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Filters the loader's recent contacts through three stages and reports the result on the main
 * thread. Filtering and incremental changes run on a private worker thread, so the lists and
 * counters below are written only from that thread.
 */
public class ChatContactFilter implements RecentContactLoader.LoaderListener {
    private Handler workerHandler;
    private Handler mainHandler;

    private RecentContactLoader loader;
    private int specialCount = 0;
    private int unreadSpecialCount = 0;
    private FilterListener listener;
    private List<RecentContact> unreadContacts;

    private List<RecentContact> filteredContacts = new ArrayList<>();
    private RuleContactFilter ruleContactFilter;
    private RuleChainFilter ruleChainFilter;
    @Nullable
    private ContactFilter extraFilter;

    public interface FilterListener {
        void onContactsFiltered(List<RecentContact> contacts);
    }

    public ChatContactFilter(RecentContactLoader loader) {
        HandlerThread thread = new HandlerThread("ChatContactFilterThread");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        unreadContacts = new ArrayList<>();

        this.loader = loader;
        ruleContactFilter = new RuleContactFilter(this);
        // ACCEPT_ALL is the default rule, so the single-rule stage passes everything until addRule
        // replaces it.
        ruleContactFilter.setRule(FilterRule.ACCEPT_ALL);
        ruleChainFilter = new RuleChainFilter(this);
        this.loader.addListener(this);
    }

    private void scheduleFilter(List<ChatContact> states, boolean isPinnedChange) {
        workerHandler.post(() -> applyFilter(isPinnedChange, states));
    }

    /**
     * Snapshot the list on the calling thread so later changes to the loader's list don't affect
     * the pass queued on the worker.
     */
    private void buildAndSchedule(List<RecentContact> contacts) {
        List<RecentContact> copy = new ArrayList<>(contacts);
        List<ChatContact> states = new ArrayList<>(copy.size());
        for (RecentContact c : copy) {
            states.add(new ChatContact(c, loader.getMessageState(c.getContactId())));
        }
        scheduleFilter(states, false);
    }

    /**
     * Rebuilds the filtered list, the special counters and the unread list from scratch. Every
     * filter's stored state is reset first so each accepts() call starts from an empty list.
     */
    private void applyFilter(boolean isPinnedChange, List<ChatContact> states) {
        specialCount = 0;
        unreadSpecialCount = 0;
        unreadContacts.clear();
        filteredContacts.clear();
        // A pinned change re-filters the contacts that the rule stage already holds. Its accepts()
        // is not called in that pass to refill its list, so resetting it here would lose them.
        if (!isPinnedChange) {
            ruleContactFilter.resetBeforeLoad();
        }
        ruleChainFilter.resetBeforeLoad();
        if (extraFilter != null) {
            extraFilter.resetBeforeLoad();
        }
        for (int i = 0; i < states.size(); i++) {
            ChatContact chatContact = states.get(i);
            RecentContact contact = chatContact.getRecentContact();
            ChatContactRelative relative = chatContact.getContactRelative();
            boolean shown;
            if (isPinnedChange) {
                shown = ruleChainFilter.accepts(chatContact);
                if (extraFilter != null) {
                    // Non-short-circuit '&' so the extra filter still sees every contact and can
                    // record the ones it rejects, even when an earlier stage already rejected
                    // them.
                    shown = shown & extraFilter.accepts(chatContact);
                }
            } else {
                // '&&' skips the chain stage for contacts the rule stage rejects, which is fine
                // because the chain keeps no per-contact state.
                shown = ruleContactFilter.accepts(chatContact) && ruleChainFilter.accepts(chatContact);
                if (extraFilter != null) {
                    shown = shown & extraFilter.accepts(chatContact);
                }
            }
            if (shown) {
                filteredContacts.add(contact);
                if (relative != null && relative.getCommunicate() == 1) {
                    ++specialCount;
                }
                if (relative != null && relative.getStatus() == 1 && contact.getUnreadCount() > 0) {
                    ++unreadSpecialCount;
                    unreadContacts.add(contact);
                }
            }
        }

        postNotify();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onContactsFiltered(filteredContacts);
        }
    }

    /**
     * Runs on the worker thread. It drops any entry with the same contact id first, so an updated
     * contact is moved to the top rather than duplicated. A removal (type 3) only drops the entry.
     */
    private void applyChange(RecentContact contact, ChatContactRelative relative, int changeType) {
        boolean isChanged = false;
        Iterator<RecentContact> iterator = filteredContacts.iterator();
        while (iterator.hasNext()) {
            RecentContact recent = iterator.next();
            if (TextUtils.equals(recent.getContactId(), contact.getContactId())) {
                iterator.remove();
                isChanged = true;
                break;
            }
        }
        ChatContact chatContact = new ChatContact(contact, relative);
        if (changeType != 3) {
            Pair<Boolean, Boolean> ruleContactResult = ruleContactFilter.evaluateChange(changeType, chatContact);
            Pair<Boolean, Boolean> ruleChainResult = ruleChainFilter.evaluateChange(changeType, chatContact);
            boolean shown = ruleContactResult.first && ruleChainResult.first;
            isChanged = ruleContactResult.second || ruleChainResult.second;
            if (extraFilter != null) {
                Pair<Boolean, Boolean> foldResult = extraFilter.evaluateChange(changeType, chatContact);
                shown &= foldResult.first;
                isChanged |= foldResult.second;
            }
            if (shown) {
                // Accepted new or updated contacts go to the front, matching the loader's
                // newest-first order.
                filteredContacts.add(0, contact);
                isChanged = true;
            }
        }
        // Counters are only adjusted for added (1) and removed (3) contacts. Decrements stop at
        // zero so a removal never drives a count negative.
        if (relative != null) {
            if (relative.getCommunicate() == 1) {
                if (changeType == 1) {
                    ++specialCount;
                } else if (changeType == 3) {
                    if (specialCount > 0)
                        --specialCount;
                }
            }
            if (relative.getStatus() == 1 && contact.getUnreadCount() > 0)
                if (changeType == 1) {
                    ++unreadSpecialCount;
                    unreadContacts.add(contact);
                } else if (changeType == 3) {
                    if (unreadSpecialCount > 0) {
                        --unreadSpecialCount;
                        unreadContacts.remove(contact);
                    }
                }
        }
        if (isChanged)
            postNotify();
    }

    /**
     * The listener is always invoked on the main thread. It receives the live filteredContacts
     * list.
     */
    private void postNotify() {
        mainHandler.post(() -> notifyListener());
    }

    @Override
    public void onRecentContactsLoaded(List<RecentContact> contacts) {
        buildAndSchedule(contacts);
    }

    @Override
    public void onContactChanged(int changeType, RecentContact contact, ChatContactRelative relative) {
        workerHandler.post(() -> applyChange(contact, relative, changeType));
    }

    public void clearAll() {
        ruleContactFilter.clear();
        ruleChainFilter.clear();
        if (extraFilter != null) {
            extraFilter.clear();
        }
        loadFromLoader();
    }

    public List<RecentContact> getFilteredContacts() {
        return filteredContacts;
    }

    public RuleContactFilter getRuleContactFilter() {
        return ruleContactFilter;
    }

    /**
     * Full re-filter from the loader's current list, used by reload() and clearAll().
     */
    final void loadFromLoader() {
        buildAndSchedule(loader.getRecentContacts());
    }

    /**
     * Re-filters only the contacts the rule stage currently holds, without going back to the
     * loader.
     */
    final void refreshPinned() {
        List<ChatContact> contacts = new ArrayList<>(ruleContactFilter.getContacts());
        scheduleFilter(contacts, true);
    }

    public void setExtraFilter(ContactFilter extraFilter) {
        this.extraFilter = extraFilter;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Only one rule is active in the rule stage; adding a rule replaces the previous one.
     */
    public void addRule(FilterRule rule) {
        rule.attachTo(ruleContactFilter);
        ruleContactFilter.setRule(rule);
    }

    /**
     * Rules are appended to the chain, so earlier ones stay active. A null list adds nothing.
     */
    public void addRules(List<FilterRule> rules) {
        if (rules == null) {
            rules = new ArrayList<>();
        }
        for (FilterRule r : rules) {
            r.attachTo(ruleChainFilter);
        }
        ruleChainFilter.addRules(rules);
    }
}
