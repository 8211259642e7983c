/*
 * Keeps a filtered view of the recent chat contacts that a RecentChatManager supplies, and reports
 * it to a listener together with counts of type-one contacts and of pending unread contacts.
 * Changes from the manager and from the setters are posted to a private worker thread. There
 * applyFilter rebuilds the lists, or applyContactUpdate patches them for a single contact. Each
 * result is copied and posted back to the main thread for FilteredListListener. Filtering runs in
 * two stages: isVisibleCandidate applies the category (job id) test and fills visibleContacts,
 * then passesFilter applies the type, selected status ids and keyword tests to fill
 * filteredContacts.
 */
package com.lorrera.recruit.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lorrera.recruit.model.ChatContactRelative;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactFilter implements RecentChatManager.ContactListener {
    private RecentChatManager source;
    private Handler workerHandler;
    private Handler mainHandler;
    /**
     * An empty value means no keyword. Matching is a case-sensitive substring test over contact
     * name, job name and company names.
     */
    private String searchKeyword = "";
    /**
     * An empty value admits every category; otherwise only items whose job id equals it exactly
     * are visible.
     */
    private String categoryFilter = "";
    /**
     * These are the status ids an item must match. An empty list or the single value -1 both count
     * as no selection (see hasSelectedIds). setSelectedIds replaces the list as a whole rather
     * than changing it in place.
     */
    private volatile List<Integer> selectedIds;
    /**
     * -1 disables the type test; 1 keeps only items whose communicate value is 1.
     */
    private int typeFilter = -1;
    /**
     * Number of filtered contacts whose communicate value is 1. applyFilter rebuilds it and
     * applyContactUpdate adjusts it per event.
     */
    private int typeOneCount = 0;
    /**
     * Filtered contacts with status 8 and at least one unread message. After applyFilter it equals
     * the size of unreadContacts.
     */
    private int pendingCount = 0;
    /**
     * Contacts that pass every filter. After a rebuild they are in source order; single updates
     * insert at the front.
     */
    private List<RecentContact> filteredContacts = new ArrayList<>();
    private List<RecentContact> unreadContacts;
    /**
     * Contacts that pass only the category stage. A full refresh re-filters this list instead of
     * the list it was given.
     */
    private List<RecentContact> visibleContacts;
    private FilteredListListener listener;

    /**
     * Starts a dedicated HandlerThread so filtering runs off the main thread. It then registers
     * with the source, after which onContactsChanged and onContactItemUpdated can arrive.
     */
    public ContactFilter(RecentChatManager source) {
        HandlerThread worker = new HandlerThread("ChatContactFilterThread");
        worker.start();
        workerHandler = new Handler(worker.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        selectedIds = new ArrayList<>();
        unreadContacts = new ArrayList<>();
        visibleContacts = new ArrayList<>();

        this.source = source;
        this.source.addListener(this);
    }

    private boolean matchesKeyword(ChatContactRelative item) {
        if (containsText(item.getContactName(), searchKeyword)) {
            return true;
        }

        if (containsText(item.getJobName(), searchKeyword)) {
            return true;
        }

        return containsText(item.getCompanyNames(), searchKeyword);
    }

    /**
     * True when the item's status equals any selected id; an empty selection gives false.
     */
    private boolean matchesSelectedIds(ChatContactRelative item) {
        for (int id : selectedIds) {
            if (item.getStatus() == id)
                return true;
        }

        return false;
    }

    private boolean containsText(String content, String target) {
        // Null or empty content never matches, even for an empty target.
        return !TextUtils.isEmpty(content) && content.contains(target);
    }

    private boolean isVisibleCandidate(ChatContactRelative item) {
        if (item == null) {
            return false;
        }

        boolean categoryMatches = true;
        if (!TextUtils.isEmpty(categoryFilter)) {
            categoryMatches = TextUtils.equals(item.getJobId(), categoryFilter);
        }

        return categoryMatches;
    }

    /**
     * Applies type, then status ids, then keyword, returning false at the first failing stage.
     * Example: with typeFilter 1, selected [8] and keyword "Li", an item with communicate 1,
     * status 8 and contact name "Lin" passes. An item with status 5 stops at the id stage.
     */
    private boolean passesFilter(ChatContactRelative item) {
        if (item == null) {
            return false;
        }

        boolean keywordEmpty = TextUtils.isEmpty(searchKeyword);
        boolean typeEmpty = !hasSelectedIds();
        boolean typeMatches = this.typeFilter == -1;

        // Only the value 1 has a test here. Any value other than -1 or 1 leaves typeMatches false,
        // so no item passes.
        if (this.typeFilter != -1) {
            if (this.typeFilter == 1) {
                typeMatches = item.getCommunicate() == 1;
            }
        }

        if (!typeMatches) {
            return false;
        }

        if (typeEmpty) {
            if (!typeEmpty) {
                return false;
            }
        } else {
            if (!matchesSelectedIds(item)) {
                return false;
            }
        }

        // With no keyword, reaching this point means the item passed the earlier stages.
        if (!keywordEmpty) {
            return matchesKeyword(item);
        } else {
            return keywordEmpty;
        }
    }

    /**
     * The list is copied before posting, so later changes by the caller do not reach the queued
     * run.
     */
    private void filterAsync(List<RecentContact> contacts, boolean fullRefresh) {
        List<RecentContact> input = new ArrayList<>(contacts);
        workerHandler.post(() -> applyFilter(fullRefresh, input));
    }

    /**
     * With fullRefresh the category stage is skipped and the previously visible contacts are
     * re-filtered, ignoring the given list; otherwise visibleContacts is rebuilt from the given
     * list. The type and id setters use a full refresh because they do not change visibility.
     * Category, keyword and source changes rebuild.
     */
    private void applyFilter(boolean fullRefresh, List<RecentContact> accepted) {
        if (fullRefresh) {
            accepted = visibleContacts;
        } else {
            visibleContacts.clear();
        }
        // The counters and the unread list are reset together with the filtered list, because the
        // loop below recounts them from scratch.
        filteredContacts.clear();

        typeOneCount = 0;
        pendingCount = 0;
        unreadContacts.clear();

        for (RecentContact recent : accepted) {
            ChatContactRelative item = source.getChatItem(recent.getContactId());

            // item is null when the source has no chat item for the id. passesFilter then returns
            // false, so the item is never dereferenced below.
            boolean visible = fullRefresh || isVisibleCandidate(item);
            if (visible) {
                if (!fullRefresh) {
                    visibleContacts.add(recent);
                }

                if (passesFilter(item)) {
                    filteredContacts.add(recent);
                    // 统计分类一数量
                    if (item.getCommunicate() == 1) {
                        typeOneCount++;
                    }
                    // 统计待处理数量和未读消息的待处理对象
                    if (item.getStatus() == 8 && recent.getUnreadCount() > 0) {
                        pendingCount++;
                        unreadContacts.add(recent);
                    }
                }
            }
        }

        notifyResultChanged();
    }

    /**
     * Patches the lists for one contact instead of re-filtering everything. eventType 3 removes
     * the contact; any other value removes it and re-inserts it, placing a passing contact at the
     * front of filteredContacts. The counters change only for eventType 1 (increase) and 3
     * (decrease, never below 0), without testing visibility or filters.
     */
    private void applyContactUpdate(RecentContact recent, int eventType, @Nullable ChatContactRelative item) {
        boolean changed = false;

        // 先将可见列表中相同id的对象移除，事件类型不为3时后面再添加回去
        Iterator<RecentContact> iterator = visibleContacts.iterator();
        while (iterator.hasNext()) {
            RecentContact existing = iterator.next();
            if (TextUtils.equals(existing.getContactId(), recent.getContactId())) {
                iterator.remove();
                filteredContacts.remove(existing);
                changed = true;
                // Stops at the first match, so at most one entry per contact id is removed.
                break;
            }
        }

        if (eventType != 3) {
            boolean visible = isVisibleCandidate(item);
            if (visible) {
                visibleContacts.add(recent);
            }

            // Re-adding to visibleContacts alone does not set changed. Only a removal or an insert
            // into filteredContacts leads to a notification.
            if (visible && passesFilter(item)) {
                filteredContacts.add(0, recent);
                changed = true;
            }
        }

        if (item != null) {
            if (item.getCommunicate() == 1) {
                if (eventType == 1) {
                    typeOneCount++;
                } else if (eventType == 3) {
                    if (typeOneCount > 0) {
                        typeOneCount--;
                    }
                }
            }

            if (item.getStatus() == 8 && recent.getUnreadCount() > 0) {
                if (eventType == 1) {
                    pendingCount++;
                    unreadContacts.add(recent);
                } else if (eventType == 3 && pendingCount > 0) {
                    pendingCount--;
                    unreadContacts.remove(recent);
                }
            }
        }

        // 检查数据是否有变化来确定是否要更新UI
        if (changed) {
            notifyResultChanged();
        }
    }

    /**
     * Runs on the main thread, posted by notifyResultChanged. With no listener set, the result is
     * dropped.
     */
    private void notifyListChanged(List<RecentContact> result) {
        if (listener != null) {
            listener.onFilteredContacts(result);
        }
    }

    private void notifyResultChanged() {
        // The worker thread goes on changing filteredContacts; the screen's list gets a copy taken here.
        List<RecentContact> result = new ArrayList<>(filteredContacts);
        mainHandler.post(() -> notifyListChanged(result));
    }

    public void setListener(FilteredListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onContactsChanged(List<RecentContact> contacts) {
        filterAsync(contacts, false);
    }

    @Override
    public void onContactItemUpdated(int eventType, RecentContact recent, @Nullable ChatContactRelative item) {
        // The update is posted rather than run directly, so it runs after any filter run already
        // queued on the same worker thread.
        workerHandler.post(() -> applyContactUpdate(recent, eventType, item));
    }

    /**
     * An unchanged value returns early and avoids a worker run.
     */
    public void setTypeFilter(int type) {
        if (typeFilter == type) {
            return;
        }

        typeFilter = type;
        filterAsync(source.getContacts(), true);
    }

    public void setCategoryFilter(String categoryFilter) {
        if (TextUtils.equals(this.categoryFilter, categoryFilter)) {
            return;
        }

        this.categoryFilter = categoryFilter;
        filterAsync(source.getContacts(), false);
    }

    public void setSearchKeyword(String searchKeyword) {
        if (TextUtils.equals(this.searchKeyword, searchKeyword)) {
            return;
        }

        this.searchKeyword = searchKeyword;
        filterAsync(source.getContacts(), false);
    }

    /**
     * equals compares elements in order, so [8, 9] against [9, 8] counts as a change. The argument
     * is copied, so later edits to the caller's list do not reach the filter.
     */
    public void setSelectedIds(List<Integer> ids) {
        if (selectedIds.equals(ids)) {
            return;
        }

        selectedIds = new ArrayList<>(ids);
        filterAsync(source.getContacts(), true);
    }

    public int getTypeOneCount() {
        return typeOneCount;
    }

    /**
     * Returns the list itself, which the worker thread clears and refills; the listener receives
     * copies instead.
     */
    public List<RecentContact> getFilteredContacts() {
        return filteredContacts;
    }

    public List<RecentContact> getUnreadContacts() {
        return unreadContacts;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * 返回按照职位分类的有未读消息的联系人数量，空字符串键为总数
     *
     * @return 数量Map
     */
    public Map<String, Integer> getUnreadCountByTag() {
        // Reads the source directly on the calling thread and ignores every filter. Example:
        // unread contacts with job ids A, A and B give {A=2, B=1, ""=3}. The total is put last, so
        // it overrides the count for a job id that is itself empty.
        Map<String, Integer> map = new HashMap<>();
        int total = 0;

        for (RecentContact recent : source.getContacts()) {
            ChatContactRelative item = source.getChatItem(recent.getContactId());
            if (item != null && recent.getUnreadCount() > 0) {
                total++;
                int count = map.containsKey(item.getJobId()) ? map.get(item.getJobId()) : 0;
                map.put(item.getJobId(), count + 1);
            }
        }

        map.put("", total);
        return map;
    }

    /**
     * An empty list or exactly [-1] means nothing is selected; [-1, 8] counts as a selection.
     */
    public boolean hasSelectedIds() {
        if (selectedIds.isEmpty()) {
            return false;
        }

        return !(selectedIds.size() == 1 && selectedIds.get(0) == -1);
    }

    /**
     * True when any of the four filters is set; selected ids follow the same -1 rule as
     * hasSelectedIds.
     */
    public boolean hasActiveFilter() {
        return !TextUtils.isEmpty(searchKeyword) || hasSelectedIds() || typeFilter != -1 || !TextUtils.isEmpty(categoryFilter);
    }

    public interface FilteredListListener {
        void onFilteredContacts(List<RecentContact> contacts);

    }
}
