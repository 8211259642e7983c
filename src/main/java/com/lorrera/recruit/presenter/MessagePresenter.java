/*
 * Builds the message list shown by an ObjectListView from two sources. One is IM recent contacts
 * filtered by ContactFilter. The other is summary entries for interaction message types "2" and
 * "3", cached as JSON files. loadInteractionMsg fetches new company and HR messages, and
 * mergeMessages puts them ahead of each type's cached messages and rewrites the file. It also
 * rebuilds the global UrlConfig.noticeUnreadCount and collects one summary per type that has a
 * last message. loadJobList fills a station array headed by an "全部" entry, and getStationJson
 * annotates it with unread counts per job tag. attach creates the chat store and filter and
 * registers this presenter as the filter listener, so it must run before anything else.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.basic.file.FileUtils;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ContactFilter;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.RecentChatManager;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.view.contract.ObjectListView;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePresenter implements ContactFilter.FilteredListListener {
    private Activity activity;
    private ObjectListView view;
    private RecentChatManager store;
    private ContactFilter imManager;
    /**
     * Mixes RecentContact objects with JSONObject summaries from pendingMessages. It is rebuilt
     * from both by refreshConversations.
     */
    private List<Object> conversations = new ArrayList<>();
    private List<JSONObject> pendingMessages = new ArrayList<>();
    private JSONArray jobList, stationArray;
    private void mergeMessages(JSONArray newMessages, String type) {
        try {
            String filePath = UrlConfig.getMessageFilePath(type);
            String txt = FileUtils.readText(filePath);

            // A missing or empty cache file starts from an empty object, so its is_new counts as
            // 0.
            JSONObject cacheJson = TextUtils.isEmpty(txt) ? new JSONObject() :
                    new JSONObject(txt);
            if (!TextUtils.isEmpty(txt)) {
                // UrlConfig.noticeUnreadCount sums the unread counts of all types. An existing cache
                // file adds its saved is_new to it.
                UrlConfig.noticeUnreadCount += cacheJson.optInt("is_new", 0);
            }
            JSONArray cacheMsgs = TextUtils.isEmpty(txt) ? new JSONArray() :
                    cacheJson.optJSONArray("data");

            // With no new messages the file is not rewritten, but the cached summary is still
            // checked below.
            if (newMessages != null && newMessages.length() > 0) {
                JSONArray mergedData = new JSONArray();
                String latestTime = "", lastMsg = "";

                // 添加新消息（提取最新时间和内容）
                for (int i = 0; i < newMessages.length(); i++) {
                    JSONObject msg = newMessages.optJSONObject(i);
                    // The first element of newMessages supplies last_message and time for the
                    // summary.
                    if (i == 0) {
                        lastMsg = msg.optString("msg");
                        latestTime = msg.optString("create_time");
                    }
                    mergedData.put(msg);
                }

                // 添加旧消息
                for (int i = 0; i < cacheMsgs.length(); i++) {
                    // Cached messages are appended after the new ones, so the merged list starts
                    // with the new batch.
                    mergedData.put(cacheMsgs.optJSONObject(i));
                }

                // 更新缓存并写回文件
                updateCacheJson(cacheJson, newMessages, mergedData,
                        latestTime, lastMsg, filePath);
            }

            // 检查缓存是否有有效消息
            checkValidMessage(cacheJson, type);
        } catch (Exception e) {
            // Any read, parse or write failure goes to showErrorMessage, and no summary is added
            // for this type.
            view.showErrorMessage(3, "");
            e.getLocalizedMessage();
        }
    }

    /**
     * 更新缓存JSON（累加未读数）并写回文件
     */
    private void updateCacheJson(JSONObject cacheJson, JSONArray newMessages,
                                 JSONArray mergedData, String latestTime,
                                 String lastMsg, String filePath) throws Exception {
        // Adds the new count to this type's saved is_new and to the running total. For example, a
        // saved is_new of 3 plus 2 new messages writes 5.
        cacheJson.put("is_new", cacheJson.optInt("is_new", 0) + newMessages.length());
        // With 3 saved and 2 new, mergeMessages adds 3 to the total and this line adds 2. That
        // gives 5, which matches the written is_new.
        UrlConfig.noticeUnreadCount += newMessages.length();
        cacheJson.put("time", latestTime);
        cacheJson.put("last_message", lastMsg);
        cacheJson.put("data", mergedData);
        FileUtils.writeText(filePath, cacheJson.toString());
    }

    /**
     * 检查有效消息并添加到待处理列表
     */
    private void checkValidMessage(JSONObject cacheJson, String type) throws Exception {
        // A summary is added only when a last message exists. sent_time is parsed from time using
        // the given pattern.
        if (!TextUtils.isEmpty(cacheJson.optString("last_message"))) {
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            obj.put("is_new", cacheJson.optInt("is_new"));
            obj.put("last_message", cacheJson.optString("last_message"));
            obj.put("sent_time", AppUtils.dateToMillis("yyyy-MM-dd HH:mm:ss", cacheJson.optString("time")));
            pendingMessages.add(obj);
        }
    }
    private void parseJobList(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A parse error or a false success keeps the previous jobList, and the finally block
            // still rebuilds the stations from it.
            if (json.getBoolean("success")) {
                // 获取职位列表
                jobList = json.optJSONArray("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            buildStationList();
        }
    }
    private void buildStationList() {
        try {
            // Rebuilt on every call. The first entry is always "全部" with an empty job_id, followed
            // by the jobs in server order.
            stationArray = new JSONArray();

            // 构建岗位数据结构
            JSONObject stationData = new JSONObject();
            stationData.put("station", "全部");
            stationData.put("job_id", "");
            stationArray.put(stationData);

            // 添加岗位列表数据
            if (jobList != null && jobList.length() > 0) {
                for (int i = 0; i < jobList.length(); i++) {
                    stationArray.put(jobList.optJSONObject(i));
                }
            }

            // 更新UI
            view.showArray(stationArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public JSONArray getStationArray() {
        return stationArray;
    }
    public void updateInteractionMsgs(JSONArray company, JSONArray hr) {
        try {
            if (pendingMessages.size() > 0) {
                // Removes the previous summaries from conversations and clears pendingMessages.
                // The new summaries reach the list on the next refreshConversations.
                conversations.removeAll(pendingMessages);
                pendingMessages.clear();
            }
            // The total is reset and then rebuilt from the cache files and new messages of each
            // merged type.
            UrlConfig.noticeUnreadCount = 0;
            // 处理新消息和旧消息
            if (AppPrefs.getBindAccount()) {
                mergeMessages(company, "2");
            }
            mergeMessages(hr, "3");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
    public boolean hasMessages() {
        return conversations.size() > 0;
    }

    public void clearByType(String type, String jobTag) {
        try {
            switch (type) {
                case "1":
                    if (!TextUtils.isEmpty(jobTag)) {
                        // Type "1" removes the IM contact for the job tag, and an empty tag does
                        // nothing.
                        store.removeContact(jobTag);
                        refreshConversations();
                    }
                    break;
                case "2":
                case "3":
                    // Types "2" and "3" empty their cache file and drop their pending summaries
                    // before refreshing the list.
                    FileUtils.writeText(UrlConfig.getMessageFilePath(type), "");
                    Iterator<JSONObject> iterator = pendingMessages.iterator();
                    while (iterator.hasNext()) {
                        JSONObject msg = iterator.next();
                        if (type.equals(msg.optString("type"))) {
                            iterator.remove();
                        }
                    }
                    refreshConversations();
                    break;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
    public String getStationJson() {
        if (stationArray != null && stationArray.length() > 0) {
            try {
                // Stations missing from the map get 0. The "全部" entry looks up the key "".
                Map<String, Integer> unreadMap = imManager.getUnreadCountByTag();
                for (int i = 0; i < stationArray.length(); i++) {
                    JSONObject obj = stationArray.optJSONObject(i);
                    String jobId = obj.optString("job_id");
                    Integer unreadCount = unreadMap.get(jobId);
                    int countValue = (unreadCount != null) ? unreadCount : 0;
                    // Writes into the stored station objects, so getStationArray also returns them
                    // with waitReplyNum set.
                    obj.put("waitReplyNum", countValue);
                }
                return stationArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns "" when no stations have been built yet.
        return "";
    }

    public ContactFilter getImManager() {
        return imManager;
    }

    public RecentChatManager getStore() {
        return store;
    }
    public void attach(Activity activity, ObjectListView emptyStateView) {
        this.activity = activity;
        this.view = emptyStateView;
        this.store = new RecentChatManager(this.activity);
        this.imManager = new ContactFilter(this.store);
        imManager.setListener(this);
    }

    public void loadJobList(boolean force) {
        // A job list already loaded is reused unless force is true.
        if (!force && jobList != null) {
            return;
        }
        NetWorkRequestUtils.request(activity, "chat_job_list", null, this::parseJobList);
    }

    public void loadInteractionMsg() {
        NetWorkRequestUtils.request(activity, "get_interaction_msg", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                JSONArray companyInteractMsgs = null;
                JSONArray personInteractMsgs = null;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        companyInteractMsgs = data.optJSONArray("company_msg_list");
                        personInteractMsgs = data.optJSONArray("hr_msg_list");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    // Runs even after a parse failure or a false success, with null arrays. In
                    // that case each type is only re-summarised from its cache file.
                    updateInteractionMsgs(companyInteractMsgs, personInteractMsgs);
                }
                endLoading();
            }
        });
    }
    public void endLoading() {
        store.queryPersonStatus(null);
    }
    public void refreshConversations() {
        try {
            // Rebuilt from scratch on every call, so entries added elsewhere are dropped.
            conversations.clear();
            // 添加过滤后的会话列表
            List<RecentContact> filteredContacts = imManager.getFilteredContacts();
            if (filteredContacts != null && filteredContacts.size() > 0) {
                conversations.addAll(filteredContacts);
            }

            // 如果没有过滤条件，添加待处理消息
            if (!imManager.hasActiveFilter() && pendingMessages != null &&
                    pendingMessages.size() > 0) {
                conversations.addAll(0, pendingMessages); // 添加到列表开头
            }

            if (!AppUtils.isNetworkAvailable()) {
                ToastUtils.showToast("无法获取网络");
            }

            view.showObjects(conversations);

        } catch (Exception e) {
            // On an exception, whatever was gathered before the failure is still shown.
            view.showObjects(conversations);
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onFilteredContacts(List<RecentContact> filteredContacts) {
        // Called by ContactFilter when its filtered result changes. It rebuilds the whole list.
        refreshConversations();
    }

    public void showErrorMessage(String errorInfo) {
        view.showHint(errorInfo);
    }

    public void showCounts(HashMap<String, String> counts) {
        view.showFilterMap(counts);
    }
}
