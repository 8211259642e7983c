/*
 * Builds the message tab's list from three sources and keeps it current. The first source is local
 * notice summaries, kept in memory in summaryArray, persisted as a JSON string in UserPreferences,
 * with each type's full messages in a file under AppPaths. The second is a fold entry, and the
 * third is recent one-to-one chat contacts passed through a filter chain. The
 * "interaction_msg_list" request drives the badge dots, the notice bar, an optional filter dialog
 * and newly arrived server messages, then hands off to applyServerMessages and refreshContacts.
 * updateMessageList is the single place that rebuilds messageList and pushes it to the adapter. IM
 * observers are registered in onResume and removed in onStop.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.MessageFragmentAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.NimChatManager;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DurationFormatter;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PictureEditorHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.chat.model.ChatContact;
import com.app.lorrera.utils.chat.model.ChatContactRelative;
import com.app.lorrera.utils.chat.model.FoldContact;
import com.app.lorrera.utils.chat.model.UnReadFastContact;
import com.app.lorrera.utils.chatfilter.ChatContactFilter;
import com.app.lorrera.utils.chatfilter.FoldContactFilter;
import com.app.lorrera.utils.chatfilter.RecentContactLoader;
import com.app.lorrera.utils.filter.IdFilter;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.PermissionNoticeDialog;
import com.app.lorrera.widget.XRecyclerView;
import com.basic.file.FileUtils;
import com.basic.notification.NotificationSwitch;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.basic.tools.glide.BasicPictureHandle;
import com.google.android.material.appbar.AppBarLayout;
import com.lorrera.component.weight.TabIndicator;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements each listener itself. Chat SDK events go to sessionManager, filter and query results
 * go to updateMessageList, and permission results go to onResult.
 */
public class MessageFragment extends BaseFragment implements NimChatManager.ChatQueryRecentListener, PermissionRequester.PermissionCallback, ChatContactFilter.FilterListener, NimChatManager.ChatQueryDataCallback<List<RecentContact>>, Observer<List<MessageReceipt>>, TabIndicator.OnTabSelectedListener {
    /**
     * The index of each title is the tab index that onTabChanged receives: 0 is all, 1 is new
     * greetings, 2 is in conversation.
     */
    public static final List<String> tabTitles = Arrays.asList("全部", "新招呼", "沟通中");
    /**
     * Badge dots for the four entry shortcuts. They start hidden and are set from the counts in
     * the interaction response.
     */
    private View deliverRecordUnRead;
    private View whoLookUnRead;
    private View newPositionUnRead;
    private View attentionToMeUnRead;
    /**
     * The ID rule inside recentContactManager. onTabChanged changes its filter id to narrow the
     * chat list.
     */
    private IdFilter contactFilter;

    /**
     * A mixed list for the adapter: JSONObject summaries first, then a FoldContact, then
     * RecentContact items. It is cleared and refilled on every updateMessageList call.
     */
    private List<Object> messageList = new ArrayList<>();
    /**
     * Holds the summary objects shown on tab 0. It is rebuilt from summaryArray only when
     * updateMessageList runs with needUnRead false.
     */
    private List<Object> summaryList = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private MessageFragmentAdapter messageAdapter;
    private RecentContactLoader sessionManager;
    /**
     * Set in onCreateView so the next onResume skips one recent-contact query.
     */
    private boolean pendingRegister = false;

    private ImageView completeResumeArrow;
    private TextView filterMsgTips;
    private TextView closeNotifyButton;
    private TextView openChatNotifyButton;
    private TextView notifyText;
    private View rootView;
    private TextView speedProcessText;
    private TabIndicator tabIndicator;
    private ChatContactFilter recentContactManager;
    private FoldContactFilter summaryManager;
    private RelativeLayout openChatNotifyLayout;


    /**
     * One summary object per type after mergeSummary. It stays null until something is loaded from
     * preferences or merged.
     */
    private JSONArray summaryArray = null;

    /**
     * Prepends a batch of server messages for one type to that type's file and merges a summary
     * for the batch. Empty or null arrays, and an empty path, are ignored.
     */
    private void cacheMessages(int type, JSONArray jsonArray) {
        try {
            String dialogPath = AppPaths.getSecretaryDocPath(type);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(dialogPath)) {
                JSONArray allMessageArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    allMessageArray.put(jsonObject);
                    // Only index 0 builds the summary, so the batch's first item supplies the
                    // content and date. unReadCount is the batch size, so three new items give 3
                    // before merging.
                    if (i == 0) {
                        JSONObject summary = new JSONObject();
                        String content = jsonObject.optString("content");
                        summary.put("title", "");
                        summary.put("type", type);
                        // Falls back to the title when content is empty.
                        summary.put("content", TextUtils.isEmpty(content) ? jsonObject.optString("title") : content);
                        summary.put("date", jsonObject.optString("date"));
                        summary.put("unReadCount", jsonArray.length());
                        mergeSummary(summary);
                    }
                }
                // Old entries are appended after the new ones, so newest batches come first. Two
                // new items and five stored items give a seven-item file with the new ones at
                // indices 0 and 1.
                String oldResult = FileUtils.readText(dialogPath);
                if (!TextUtils.isEmpty(oldResult)) {
                    JSONArray oldJsonArray = new JSONArray(oldResult);
                    for (int i = 0; i < oldJsonArray.length(); i++) {
                        allMessageArray.put(oldJsonArray.optJSONObject(i));
                    }
                }
                FileUtils.writeText(dialogPath, allMessageArray.toString());
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * needUnRead true reuses summaryList as it is, for contact-only changes. false rebuilds it
     * from summaryArray and recomputes the global unread count.
     */
    private void updateMessageList(boolean needUnRead) {
        // Returns before touching views once the fragment is detached, because getContext is used
        // for colours below.
        if (getContext() == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        try {
            messageList.clear();
            if (!needUnRead) {
                summaryList.clear();
                // noticeUnreadCount is recomputed from zero as the sum of unReadCount over all summaries.
                // Example: counts 2 and 5 give 7.
                ApiUrls.noticeUnreadCount = 0;
                if (summaryArray != null && summaryArray.length() > 0) {
                    for (int i = 0; i < summaryArray.length(); i++) {
                        JSONObject summaryItem = summaryArray.optJSONObject(i);
                        ApiUrls.noticeUnreadCount += summaryItem.optInt("unReadCount");
                        summaryList.add(summaryItem);
                    }
                }
            }

            // Summaries and the fold entry appear only on tab 0. Chat contacts are added on every
            // tab.
            if (tabIndicator.getCurrTabPosition() == 0) {
                if (summaryList != null && summaryList.size() > 0) {
                    messageList.addAll(summaryList);
                }

                FoldContact foldContact = summaryManager.getFoldedContacts();
                // The fold entry is added only when it holds at least one contact, so an empty
                // fold never shows a row.
                if (foldContact.getFoldContacts().size() > 0) {
                    messageList.add(foldContact);
                }
            }


            // Whatever the contact filter chain currently lets through, after the ID rule and fold
            // filter.
            List<RecentContact> chatList = recentContactManager.getFilteredContacts();
            if (chatList != null && chatList.size() > 0) {
                messageList.addAll(chatList);
            }
            Log.d("slin", "showMessage: " + (chatList == null ? 0 : chatList.size()) + " all: " + messageList.size());
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            // State 2 makes the recycler visible through setLoadingState; an empty list shows
            // state 3 with the empty-list text.
            if (messageList != null && messageList.size() > 0) {
                showLoadingState(2);
            } else {
                setLoadingState(3, "还没有消息，快去和招聘人私聊吧");
            }
            messageAdapter.setItems(messageList);
            MainActivity.instance.refreshBadges(1);
            recyclerView.setFocusable(true);
            // The tag "1" or "0" is what onClick reads to decide whether the speed-process button
            // opens the screen or shows a toast.
            if (sessionManager.getUnreadCount() > 0) {
                speedProcessText.setText(MessageFormat.format("极速处理·{0}", sessionManager.getUnreadCount()));
                speedProcessText.setBackgroundResource(R.drawable.shape_stroke_base_color_corner4);
                speedProcessText.setTextColor(ContextCompat.getColor(getContext(), R.color.base_color));
                speedProcessText.setTag("1");
            } else {
                speedProcessText.setText("极速处理");
                speedProcessText.setBackgroundResource(R.drawable.shape_stroke_ebebeb_corner4);
                speedProcessText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                speedProcessText.setTag("0");
            }
        }
    }


    /**
     * 合并消息
     *
     * @param summary 相同类型的消息合并
     */
    private void mergeSummary(JSONObject summary) {

        // Rebuilds the array rather than editing it in place. An entry with the same type is
        // replaced by the incoming summary, whose unReadCount adds the old one, so 4 stored plus 3
        // new gives 7. Types are compared as strings, so 1 and "1" match.
        try {
            if (summaryArray == null) {
                summaryArray = new JSONArray();
                summaryArray.put(summary);
            } else {
                JSONArray temp = new JSONArray();
                boolean isFirst = true;
                for (int i = 0; i < summaryArray.length(); i++) {
                    JSONObject jo = summaryArray.optJSONObject(i);
                    if (summary.optString("type").equals(jo.optString("type"))) {
                        summary.put("unReadCount", summary.optInt("unReadCount") + jo.optInt("unReadCount"));
                        temp.put(summary);
                        isFirst = false;
                    } else {
                        temp.put(jo);
                    }
                }
                // No existing entry had this type, so the summary is appended at the end.
                if (isFirst) {
                    temp.put(summary);
                }
                summaryArray = temp;
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

    }

    /**
     * Merges new server messages into the persisted summaries. A null object or a msg_count of 0
     * skips merging.
     */
    private void applyServerMessages(JSONObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.optInt("msg_count", 0) > 0) {
                // Reloads from preferences first, so the new counts are added onto the persisted
                // state rather than onto a possibly stale in-memory array.
                loadCachedMessages();
                cacheMessages(1, jsonObject.optJSONArray("person_msg_list"));
                cacheMessages(3, jsonObject.optJSONArray("sys_msg_list"));
                // A null summaryArray is stored as an empty string, which loadCachedMessages
                // treats as nothing saved.
                UserPreferences.setTokenKeyedValue(summaryArray == null ? "" : summaryArray.toString());
            } else if (summaryList.size() == 0) {
                loadCachedMessages();
            }
            // Always re-renders with needUnRead false, so summaryList and the global unread count
            // are recomputed.
            updateMessageList(false);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Replaces summaryArray with the persisted copy. An empty preference leaves summaryArray
     * unchanged, and a parse error is printed with the array untouched.
     */
    private void loadCachedMessages() {
        try {
            String oldResult = UserPreferences.getTokenKeyedValue();
            if (!TextUtils.isEmpty(oldResult)) {
                JSONArray jsonArray = new JSONArray(oldResult);
                JSONArray newJsonArray = new JSONArray();
                // A one-time migration: when the stored version is below 1, only type 1 and type 3
                // entries are kept and written back, then the version is set to 1 so later calls
                // take the plain branch.
                if (UserPreferences.getLastMessageVersion() < 1) {
                    // 只保留 type 为 1 和 3 的消息
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String type = jsonObject.optString("type");
                        if (TextUtils.equals("1", type) || TextUtils.equals("3", type)) {
                            newJsonArray.put(jsonObject);
                        }
                    }
                    UserPreferences.setTokenKeyedValue(newJsonArray.toString());
                    UserPreferences.setLastMessageVersion(1);
                    summaryArray = newJsonArray;
                } else {
                    summaryArray = jsonArray;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A swipe calls refreshData, which runs the full loadMessages sequence.
     */
    private void initRecyclerView() {
        recyclerView = findViewOf(rootView, R.id.listView);
        refreshLayout = findViewOf(rootView, R.id.swipeRefreshLayout);
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        messageAdapter = new MessageFragmentAdapter(getActivity(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(messageAdapter);
        refreshLayout.setOnRefreshListener(this::refreshData);
    }

    /**
     * Must run once per inflated root view. Every field used elsewhere is assigned here.
     */
    private void initViews() {
        setTitleBarBackground(R.color.white);
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);
        initRecyclerView();
        findClickableViewOf(rootView, R.id.iv_searchContact, true);
        completeResumeArrow = findViewOf(rootView, R.id.iv_completeResumeArrow);
        filterMsgTips = findViewOf(rootView, R.id.tv_filterMsgTips);
        LinearLayout otherNoticeLayout = findViewOf(rootView, R.id.ll_otherNotice);
        openChatNotifyLayout = findViewOf(rootView, R.id.rl_openChatNotify);
        notifyText = findViewOf(rootView, R.id.tv_notifyText);
        openChatNotifyButton = findClickableViewOf(rootView, R.id.tv_openChatNotify, true);
        closeNotifyButton = findClickableViewOf(rootView, R.id.tv_closeNotify, true);
        tabIndicator = findViewOf(rootView, R.id.ti_communicateState);
        speedProcessText = findClickableViewOf(rootView, R.id.tv_speedProcess, true);
        deliverRecordUnRead = findViewOf(rootView, R.id.view_deliverRecordUnRead);
        whoLookUnRead = findViewOf(rootView, R.id.view_whoLookUnRead);
        newPositionUnRead = findViewOf(rootView, R.id.view_newPositionUnRead);
        attentionToMeUnRead = findViewOf(rootView, R.id.view_attentionToMeUnRead);
        // The dots stay hidden until requestInteractionList sets them from server counts.
        deliverRecordUnRead.setVisibility(View.GONE);
        whoLookUnRead.setVisibility(View.GONE);
        newPositionUnRead.setVisibility(View.GONE);
        attentionToMeUnRead.setVisibility(View.GONE);
        findClickableViewOf(rootView, R.id.iv_setFilter, true);
        findClickableViewOf(rootView, R.id.rl_deliverRecord, true);
        findClickableViewOf(rootView, R.id.rl_whoLook, true);
        findClickableViewOf(rootView, R.id.rl_newPosition, true);
        findClickableViewOf(rootView, R.id.ll_attentionToMe, true);
        AppBarLayout appBarLayout = findViewOf(rootView, R.id.appBarLayout);
        // Pull-to-refresh works only while the app bar is fully expanded.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::updateRefreshEnabled);
        // The filter chain runs from the loader, through ChatContactFilter with the IdFilter rule,
        // to FoldContactFilter as the extra stage. Filter results come back to onContactsFiltered.
        sessionManager = new RecentContactLoader(getActivity());
        recentContactManager = new ChatContactFilter(sessionManager);
        contactFilter = new IdFilter();
        recentContactManager.addRules(Collections.singletonList(contactFilter));
        summaryManager = new FoldContactFilter(recentContactManager);
        recentContactManager.setExtraFilter(summaryManager);
        recentContactManager.setListener(this);
        tabIndicator.setTabTitles(tabTitles);
        tabIndicator.setSelectedTab(0);
        tabIndicator.setOnTabSelectedListener(this);

        PermissionNoticeDialog.NoticeDispatcher.show(getActivity(), 258);
        // When DurationFormatter returns a non-empty value, it is saved and the tip and arrow
        // show, then hideNotifyBar hides them after 4000 ms. An empty value hides both at once.
        String filterShowTimes = DurationFormatter.nextShowTimes(UserPreferences.getMessageFilterShowTimes(), 1, 3);
        if (!TextUtils.isEmpty(filterShowTimes)) {
            UserPreferences.setMessageFilterShowTimes(filterShowTimes);
            filterMsgTips.setVisibility(View.VISIBLE);
            completeResumeArrow.setVisibility(View.VISIBLE);
            filterMsgTips.postDelayed(this::hideNotifyBar, 4000);
        } else {
            filterMsgTips.setVisibility(View.GONE);
            completeResumeArrow.setVisibility(View.GONE);
        }
    }

    private void refreshData() {
        // Shows the spinner manually. updateMessageList turns it off.
        refreshLayout.setRefreshing(true);
        loadMessages();
    }

    /**
     * An offset of 0 means the bar is fully expanded. When collapsed, refresh is disabled unless
     * one is already running, so an active spinner is not cut off.
     */
    private void updateRefreshEnabled(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            refreshLayout.setEnabled(true);
        } else {
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setEnabled(false);
            }
        }
    }

    private void hideNotifyBar() {
        filterMsgTips.setVisibility(View.GONE);
        completeResumeArrow.setVisibility(View.GONE);
    }

    public void refreshContacts() {
        // Passes null, with no per-contact target. Called after the interaction request and after
        // several child screens return.
        sessionManager.requestContactInfo(null);
    }

    /**
     * Forwards the contact list to the loader, which owns the contact state.
     */
    @Override
    public void onRecentContactsChanged(List<RecentContact> contactList) {
        sessionManager.receiveHistoryMessages(contactList);
    }

    /**
     * Passes read receipts to the loader so unread state stays in step.
     */
    @Override
    public void onEvent(List<MessageReceipt> messageReceipts) {
        sessionManager.markReceiptsRead(messageReceipts);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        loadMessages();
    }

    /**
     * Collects only rule-filtered contacts that have unread messages. The list is copied before
     * iterating, and the result code 261 triggers refreshContacts in onActivityResult.
     */
    public void openUnReadFastProcess() {
        List<ChatContact> processedContacts = new ArrayList<>(recentContactManager.getRuleContactFilter().getContacts());

        Intent intent = new Intent(getContext(), ChatUnReadFastProcessingActivity.class);
        intent.putExtra("key_chat_process_title", "极速处理");
        ArrayList<UnReadFastContact> fastContacts = new ArrayList<>();
        for (ChatContact contact : processedContacts) {
            if (contact.getRecentContact().getUnreadCount() > 0) {
                ChatContactRelative contactInfo = contact.getContactRelative();
                fastContacts.add(new UnReadFastContact(contact.getRecentContact(), contactInfo));
            }
        }
        intent.putParcelableArrayListExtra("chatUnReadMessageData", fastContacts);
        startActivityForResult(intent, 261);
    }

    public void openFilterMessages(FoldContact foldedContacts) {
        // Unlike openUnReadFastProcess, passes every folded contact whatever its unread count.
        List<ChatContact> processedContacts = foldedContacts.getFoldContacts();
        Intent intent = new Intent(getContext(), ChatUnReadFastProcessingActivity.class);
        intent.putExtra("key_chat_process_title", "过滤消息");
        ArrayList<UnReadFastContact> fastContacts = new ArrayList<>();
        for (ChatContact contact : processedContacts) {
            fastContacts.add(new UnReadFastContact(contact.getRecentContact(), contact.getContactRelative()));
        }
        intent.putParcelableArrayListExtra("chatUnReadMessageData", fastContacts);
        startActivityForResult(intent, 261);
    }

    @Override
    public void onTabChanged(int newIndex) {
        //全部	新招呼	沟通中
        if (newIndex == 0) {
            // Tab 0 and any unknown index clear the filters. Tab 1 uses filter id 2 and tab 2 uses
            // filter id 1, so the tab index and the id are not equal.
            recentContactManager.clearAll();
        } else if (newIndex == 1) {
            contactFilter.setFilterId(2);
        } else if (newIndex == 2) {
            contactFilter.setFilterId(1);
        } else {
            recentContactManager.clearAll();
        }
    }

    @Override
    public void setLoadingState(int state, String content) {
        super.setLoadingState(state, content);
        // The recycler is visible only in state 2. Every other state hides it behind the loading
        // or failure view.
        recyclerView.setVisibility(2 == state ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onRecentChanged(List<RecentContact> recentContacts) {
        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact recentContact = recentContacts.get(i);
            // Only one-to-one sessions reach the loader; group and other session types are
            // dropped.
            if (recentContact.getSessionType() == SessionTypeEnum.P2P) {
                sessionManager.receiveNewMessage(recentContact);
            }
        }
    }

    /**
     * Type 0 with a session ID removes that one contact. Any other call, including type 0 with an
     * empty ID, drops the summary of that type and empties its message file.
     */
    public void clearMessageType(int type, String contactSessionId) {
        if (type == 0 && !TextUtils.isEmpty(contactSessionId)) {
            sessionManager.removeContact(contactSessionId);
        } else {
            loadCachedMessages();
            // Keeps every summary of another type. With summaries of types 1 and 3, clearing 3
            // leaves only type 1 and writes an empty file for 3.
            if (summaryArray != null && summaryArray.length() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < summaryArray.length(); i++) {
                    JSONObject jo = summaryArray.optJSONObject(i);
                    if (jo.optInt("type") != type) {
                        jsonArray.put(jo);
                    } else {
                        String path = AppPaths.getSecretaryDocPath(type);
                        try {
                            FileUtils.writeText(path, "");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty result is stored as an empty string so loadCachedMessages later finds
                // nothing to load.
                if (jsonArray.length() > 0) {
                    UserPreferences.setTokenKeyedValue(jsonArray.toString());
                } else {
                    UserPreferences.setTokenKeyedValue("");
                }
                summaryArray = jsonArray;
            }
            updateMessageList(false);
        }
    }

    @Override
    public void onResult(boolean granted, List<String> permissions) {
        if (!granted) {
            return;
        }
        if (!PermissionUtils.isAllPermissionsGranted(PermissionUtils.getCameraPermissions())) {
            PermissionRequester.Request request = getToolsComponent().newRequest();
            request.setPermissions(PermissionUtils.getCameraPermissions());
            request.request(this);
        } else {
            if (!PermissionUtils.isAllPermissionsGranted(PermissionUtils.getAudioPermissions())) {
                PermissionRequester.Request request = getToolsComponent().newRequest();
                request.setPermissions(PermissionUtils.getAudioPermissions());
                request.request(this);
            }
        }
    }

    /**
     * Exposes the loader to the adapter and other screens that need the same contact state.
     */
    public RecentContactLoader getContactManager() {
        return sessionManager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These child screens change chat state, so contacts are reloaded. 260 reloads summaries,
        // 263 repeats the interaction request, and 264 refreshes only on RESULT_OK.
        if (requestCode == 259 || requestCode == 261 || requestCode == 262) {
            refreshContacts();
        } else if (requestCode == 260) {
            loadCachedMessages();
            updateMessageList(false);
        } else if (requestCode == 263) {
            requestInteractionList();
        } else if (requestCode == 264 && resultCode == Activity.RESULT_OK) {
            refreshContacts();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setFilter: {
                CommonUtils.startActivityForResult(this, ChatFilterSettingActivity.class, "intent_is_from_dialog", "0", 264);
                break;
            }
            case R.id.iv_searchContact:
                // The search screen receives the loader through a static field before it starts.
                ChatSearchActivity.contactManager = sessionManager;
                CommonUtils.startActivity(this, ChatSearchActivity.class);
                break;
            case R.id.rl_newPosition:
                newPositionUnRead.setVisibility(View.GONE);
                CommonUtils.startActivity(getActivity(), ChatRecommendNewPositionActivity.class);
                break;
            case R.id.rl_whoLook:
                whoLookUnRead.setVisibility(View.GONE);
                CommonUtils.startActivity(getActivity(), WhoLookMyResumeActivity.class);
                break;
            case R.id.rl_deliverRecord:
                deliverRecordUnRead.setVisibility(View.GONE);
                CommonUtils.startActivity(getActivity(), ResumeDeliveryRecordActivity.class);
                break;
            case R.id.ll_attentionToMe:
                attentionToMeUnRead.setVisibility(View.GONE);
                CommonUtils.startActivity(getActivity(), ChatInterestedPositionActivity.class);
                break;
            case R.id.tv_speedProcess:
                // The tag set in updateMessageList is "1" only when the loader reports unread
                // messages.
                if (TextUtils.equals("1", CommonUtils.getViewTag(speedProcessText))) {
                    openUnReadFastProcess();
                } else {
                    ToastUtil.showToast("暂无数据");
                }
                break;
            case R.id.tv_closeNotify: {
                openChatNotifyLayout.setVisibility(View.GONE);
                // The "1" tag on the close button stops both onResume and requestInteractionList
                // from showing the bar again while this view lives.
                closeNotifyButton.setTag("1");
                break;
            }
            case R.id.tv_openChatNotify: {
                // Tags 1, 2 and 3 come from requestInteractionList: enable notifications, show the
                // WeChat binding image from its stored URL, or open the picture editor.
                if (TextUtils.equals("1", CommonUtils.getViewTag(openChatNotifyButton))) {
                    if (!CommonUtils.isNotificationEnabled()) {
                        CommonUtils.openNotificationSettings();
                    }
                } else if (TextUtils.equals("2", CommonUtils.getViewTag(openChatNotifyButton))) {
                    CommonUtils.showWeChatBindImage(String.valueOf(openChatNotifyButton.getTag(R.id.we_chat_img_url)));
                } else if (TextUtils.equals("3", CommonUtils.getViewTag(openChatNotifyButton))) {
                    PictureEditorHelper.openPictureEditor(this, new BasicPictureHandle.SingleResultCallback() {
                        @Override
                        public void onSingleResult(boolean success, String imgPath) {
                            // The bar hides only after a successful upload result.
                            if (success) {
                                openChatNotifyLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
        super.onClick(v);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across view recreation, so initViews runs only on the first
        // inflate.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, container, false);
            initViews();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Set so the onResume right after view creation skips queryRecentContacts, since
        // loadMessages already ends in refreshContacts through requestInteractionList; later
        // resumes clear the flag and query again.
        pendingRegister = true;
        loadMessages();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The query is skipped once right after onCreateView. Observers are registered on every
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        initStatusBarWithDarkFont(R.color.base_color, false);
        if (!pendingRegister) {
            NimChatManager.getInstance().queryRecentContacts(this);
        }
        pendingRegister = false;
        NimChatManager.getInstance().startObservingRecent(this);
        NimChatManager.getInstance().observeMessageReceipt(this, true);
        // Re-checks the notification setting after the user may have returned from system
        // settings, unless the bar was closed by hand.
        if (TextUtils.equals("1", CommonUtils.getViewTag(openChatNotifyButton))
                && !TextUtils.equals("1", CommonUtils.getViewTag(closeNotifyButton))) {
            openChatNotifyLayout.setVisibility(CommonUtils.isNotificationEnabled() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Observers are removed only when NotificationSwitch's wasBackground flag is false. Otherwise
     * they stay registered past onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!NotificationSwitch.getInstance().wasBackground) {
            NimChatManager.getInstance().stopObservingRecent();
            NimChatManager.getInstance().observeMessageReceipt(this, false);
        }
    }


    /**
     * Contact changes keep summaryList as it is and rebuild only the chat part.
     */
    @Override
    public void onQueryResult(List<RecentContact> messageList) {
        updateMessageList(true);
    }

    @Override
    public void onContactsFiltered(List<RecentContact> contacts) {
        updateMessageList(true);
    }

    /**
     * Order matters: cached summaries render first for quick display, then the network request
     * merges server messages and refreshes contacts.
     */
    public void loadMessages() {
        if (messageList == null || messageList.size() == 0) {
            showLoadingState(1);
        }
        openChatNotifyLayout.setVisibility(View.GONE);
        loadCachedMessages();
        updateMessageList(false);
        requestInteractionList();
    }

    /**
     * Shows the loading state only when nothing is displayed, so a refresh keeps the current list
     * visible.
     */
    public void requestInteractionList() {
        if (messageList == null || messageList.size() == 0) {
            setLoadingState(1, "");
        }
        NetWorkRequest.request(getActivity(), "interaction_msg_list", null, new StringCallback() {
            @Override
            public void onResult(String result) {
                // Stays null on failure or parse error, so applyServerMessages in the finally
                // block skips merging.
                JSONObject resultData = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        resultData = jsonObject.optJSONObject("data");
                        deliverRecordUnRead.setVisibility(View.GONE);
                        whoLookUnRead.setVisibility(resultData.optInt("visit_count") > 0 ? View.VISIBLE : View.GONE);
                        newPositionUnRead.setVisibility(resultData.optInt("new_job_count") > 0 ? View.VISIBLE : View.GONE);
                        attentionToMeUnRead.setVisibility(resultData.optInt("new_fav_count") > 0 ? View.VISIBLE : View.GONE);
                        // Only one notice shows at a time, in order of priority: notifications
                        // off, then no WeChat account, then a missing photo when the resume flag
                        // is set.
                        if (!TextUtils.equals("1", CommonUtils.getViewTag(closeNotifyButton))) {
                            if (!CommonUtils.isNotificationEnabled()) {
                                openChatNotifyLayout.setVisibility(View.VISIBLE);
                                notifyText.setText("开启消息推送，避免错过新消息和投递反馈");
                                openChatNotifyButton.setText("开启");
                                openChatNotifyButton.setTag("1");
                            } else if (TextUtils.equals("0", resultData.optString("has_weixin_account"))) {
                                openChatNotifyLayout.setVisibility(View.VISIBLE);
                                notifyText.setText("开启微信通知，HR消息第一时间通知");
                                openChatNotifyButton.setText("开启");
                                openChatNotifyButton.setTag("2");
                                openChatNotifyButton.setTag(R.id.we_chat_img_url, resultData.optString("weixin_bind_path"));
                            } else if (UserPreferences.getResumeFlag() && TextUtils.equals("0", resultData.optString("has_photo"))) {
                                openChatNotifyLayout.setVisibility(View.VISIBLE);
                                notifyText.setText("真实头像被hr回复的几率翻倍");
                                openChatNotifyButton.setText("上传");
                                openChatNotifyButton.setTag("3");
                            } else {
                                openChatNotifyLayout.setVisibility(View.GONE);
                            }
                        }
                        // The server decides whether the filter dialog appears. Confirming opens
                        // the filter settings without a result code.
                        if (resultData.optBoolean("show_person_filter")) {
                            ConfirmDialog filterDialog = new ConfirmDialog(getActivity(), "开启后，自动屏蔽保险、房地产销售的HR发送的聊天消息", "去开启", "暂不开启");
                            filterDialog.setTitleText("防打扰模式");
                            filterDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    CommonUtils.startActivity(MessageFragment.this, ChatFilterSettingActivity.class, "intent_is_from_dialog", "1");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            filterDialog.show();
                        }
                    } else if (messageList != null && messageList.size() > 0) {
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on success, failure and exceptions alike, so summaries are always
                    // re-rendered and contacts always refreshed.
                    applyServerMessages(resultData);
                    refreshContacts();
                }
            }
        });
    }


}
