/*
 * Shows the recruiter's chat contacts as a list, with a greeting card, a row of job tabs and two
 * filter buttons. Everything runs through one MessagePresenter, which is created in onCreateView.
 * The presenter calls back into this view: showObjects fills the adapter and updates the counts
 * and the greeting card, and showArray builds the job tabs. showFilterMap and showHint open the
 * chat and secretary screens. Filter taps store their choice in the presenter's ImManager, and
 * ImManager contact and receipt callbacks feed the presenter's store. Observers are registered in
 * onResume and removed in onStop, and results from the launched screens come back through
 * onActivityResult by request code.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.basic.notification.NotificationSwitch;
import com.bumptech.glide.Glide;
import com.lorrera.component.weight.TabIndicator;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.ChatContactRelative;
import com.lorrera.recruit.model.FastProcessContact;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ContactFilter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.ImManager;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.adapater.MessageListAdapter;
import com.lorrera.recruit.view.contract.ObjectListView;
import com.lorrera.recruit.widget.CircleTransform;
import com.lorrera.recruit.widget.SListView;
import com.lorrera.recruit.widget.StatusFilterPopup;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the list view contract and also the ImManager listener, result callback and
 * receipt observer, so onResume passes `this` for all three IM registrations.
 */
public class MessageFragment extends BaseFragment implements ObjectListView, ImManager.RecentContactListener, ImManager.ResultCallback<List<RecentContact>>, Observer<List<MessageReceipt>> {
    private static final String TAG = MessageFragment.class.getSimpleName();

    private MessagePresenter messageController;
    private MessageListAdapter messageAdapter;
    private SListView listView;
    private SwipeRefreshLayout refreshLayout;
    private TabIndicator jobTabIndicator;
    private ImageView replyClickImage;
    private View rootView;
    private View communicatingRedPoint;
    private TextView greetNumText;
    private TextView communicatingText;
    private TextView filterStatusText;
    private RelativeLayout greetCardLayout;
    private RelativeLayout filterLayout;
    private RelativeLayout tabTitleLayout;
    private LinearLayout headPortraitLayout;
    private StatusFilterPopup filterPopup;

    /**
     * Reset to 1 on pull-to-refresh and handed to the adapter with each data set; nothing in this
     * class increments it.
     */
    private int page = 1;
    /**
     * Index of the job tab last accepted by selectJobTab. It is reapplied when the tab titles are
     * rebuilt and is sent to the fast-communication screen.
     */
    private int selectedJobIndex = 0;
    /**
     * Set by onCreateView so that the next onResume skips its own recent-contact query, because
     * loadData has just started loading; every onResume clears it again.
     */
    private boolean fromCreateView = false;

    /**
     * Passes flag 1 to the loading layout only while the presenter holds no messages, so a
     * recreated view that has cached data keeps showing it. Both loads pass false here, while
     * pull-to-refresh passes true.
     */
    private void loadData() {
        if (!messageController.hasMessages()) {
            showErrorMessage(1, "");
        }
        messageController.loadInteractionMsg();
        messageController.loadJobList(false);
    }

    /**
     * Must run after refreshLayout has been looked up, because the list is bound to it and the
     * refresh listener is set on it; initViews calls it last for that reason.
     */
    private void initListView() {
        listView = this.rootView.findViewById(R.id.mListView);
        listView.setSwipeRefreshLayout(refreshLayout);
        messageAdapter = new MessageListAdapter(getActivity(), messageController);
        listView.setAdapter(messageAdapter);
        refreshLayout.setOnRefreshListener(this::reloadFromFirstPage);
    }

    private void initViews() {
        initLoadingLayout(rootView);
        listView = rootView.findViewById(R.id.mListView);
        findClickableView(rootView, R.id.iv_spreadAdvertisingJob, true);   // 推广职位
        findClickableView(rootView, R.id.iv_searchContact, true);          // 搜索联系人
        findClickableView(rootView, R.id.ll_reply, true);                  // 全部招呼
        communicatingText = (TextView) findClickableView(rootView, R.id.tv_communicating, true);   // 沟通中筛选按钮
        filterStatusText = (TextView) findClickableView(rootView, R.id.tv_filterStatus, true);     // 状态筛选按钮
        greetNumText = (TextView) findView(rootView, R.id.tv_greetNum);                   // 未读打招呼数量
        greetCardLayout = (RelativeLayout) findClickableView(rootView, R.id.rl_greetCard, true);   // 打招呼或其它消息卡片
        filterLayout = (RelativeLayout) findView(rootView, R.id.rl_messageFiltrate);      // 顶部筛选条 搜索
        tabTitleLayout = (RelativeLayout) findView(rootView, R.id.rl_messageTabTitle);    // 顶部tab

        filterLayout.setVisibility(View.GONE);    // 没加载好数据先隐藏掉
        tabTitleLayout.setVisibility(View.GONE);

        headPortraitLayout = (LinearLayout) findView(rootView, R.id.ll_headPortrait);
        replyClickImage = (ImageView) findView(rootView, R.id.iv_replyClickImg);
        jobTabIndicator = (TabIndicator) findView(rootView, R.id.ti_advertisingJob);      // 职位Tab
        communicatingRedPoint = findView(rootView, R.id.view_communicatingRedPoint);      // 沟通中的未读消息红点
        refreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.srl_refreshChat);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.enp_base_color));

        // Tab taps go through the same bounds check as the job returned by the position picker.
        jobTabIndicator.setOnTabSelectedListener(this::selectJobTab);
        initListView();
    }

    /**
     * Pull-to-refresh path: resets paging, then reloads the interaction messages and the job list
     * with true.
     */
    private void reloadFromFirstPage() {
        page = 1;
        messageController.loadInteractionMsg();
        messageController.loadJobList(true);
    }

    /**
     * Stores the ids in the ImManager, then styles the button from hasSelectedIds rather than from
     * the list passed in. An empty selection therefore gives the grey style and white background
     * is used only when the manager reports a selection.
     */
    private void updateFilterStatus(Activity activity, List selectIds) {
        messageController.getImManager().setSelectedIds(selectIds);
        boolean selectedState = messageController.getImManager().hasSelectedIds();
        filterStatusText.setBackgroundResource(selectedState ? R.drawable.enp_shape_solid_blue_corners4 : R.drawable.enp_shape_solid_f6f7f9_corners4);
        filterStatusText.setTextColor(ContextCompat.getColor(activity, selectedState ? R.color.white : R.color.enp_color_base_font));
    }

    // 更新未读消息联系人列表
    private void updateGreetCard(int greetSize) {
        // The card appears only when more than ten contacts are pending: 10 hides it, and 11 shows
        // "11人向你打招呼~".
        if (greetSize > 10) {
            greetCardLayout.setVisibility(View.VISIBLE);
            greetNumText.setText(MessageFormat.format("{0}人向你打招呼~", greetSize));

            Glide.with(this)
                    .load(R.drawable.enp_reply_click)
                    .into(replyClickImage);

            // Cleared before rebuilding so that repeated updates do not pile up avatars.
            headPortraitLayout.removeAllViews();
            List<RecentContact> allContacts = messageController.getImManager().getUnreadContacts();
            // At most seven avatars are taken from the front of the unread list, so 12 unread
            // contacts give 7 images and 3 give 3.
            for (int i = 0; i < allContacts.size() && i < 7; i++) {
                RecentContact contact = allContacts.get(i);
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dip2px(20.0F), AppUtils.dip2px(20.0F));
                // Each avatar after the first gets a negative 7dp left margin, so the 20dp circles
                // overlap into a stack.
                if (i > 0) {
                    params.leftMargin = -AppUtils.dip2px(7.0F);
                }
                imageView.setLayoutParams(params);
                headPortraitLayout.addView(imageView);
                // The avatar URL comes from the store's chat item for the contact. A missing item
                // or an empty URL falls back to the default picture.
                ChatContactRelative contactRelative = messageController.getStore().getChatItem(contact.getContactId());
                if (contactRelative != null && !TextUtils.isEmpty(contactRelative.getAvatar())) {
                    Glide.with(this).
                            load(contactRelative.getAvatar()).transform(new CircleTransform(getContext(), 2, Color.parseColor("#ffffff"))).
                            placeholder(R.mipmap.enp_chat_user_default)
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.mipmap.enp_chat_user_default);
                }
            }
        } else {
            greetCardLayout.setVisibility(View.GONE);
        }
    }

    // 左侧的筛选按钮tab UI
    private void toggleCommunicating() {
        // Colors are resolved through the context, so nothing changes while the fragment is
        // detached.
        if (getContext() == null) return;

        // The on/off state lives in the view's tag. Any tag other than "1", including no tag at
        // first, counts as off, so the first tap sets the type filter to 1 and the next tap sets
        // it to -1.
        if (TextUtils.equals("1", AppUtils.getTagString(communicatingText))) {
            communicatingText.setTag("0");
            communicatingText.setBackgroundResource(R.drawable.enp_shape_solid_f6f7f9_corners4);
            communicatingText.setTextColor(ContextCompat.getColor(getContext(), R.color.enp_color_base_font));
            messageController.getImManager().setTypeFilter(-1);
        } else {
            communicatingText.setTag("1");
            communicatingText.setBackgroundResource(R.drawable.enp_shape_solid_blue_corners4);
            communicatingText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            messageController.getImManager().setTypeFilter(1);
        }
    }

    // 筛选
    private void toggleFilterPopup() {
        // The popup is built once and reused, and its selection callback keeps the activity that
        // was current when it was built.
        if (filterPopup == null) {
            Activity activity = getActivity();
            if (activity != null) {
                filterPopup = new StatusFilterPopup(activity);
                filterPopup.setSelectListener(selectIds -> updateFilterStatus(activity, selectIds));
            }
        }
        // A second tap on the button closes a popup that is already open.
        if (filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else {
            filterPopup.showAtAnchor(filterStatusText);
        }
    }

    // 选中推广职位Tab
    private void selectJobTab(int index) {
        // Rejects indexes outside the presenter's station array and any call while that array is
        // null or empty. For example, with 3 stations index 3 returns with no change, and so does
        // an entry that is not a JSON object.
        if (index < 0 || messageController.getStationArray() == null || messageController.getStationArray().length() == 0 || index >= messageController.getStationArray().length()) return;
        JSONObject jobObject = messageController.getStationArray().optJSONObject(index);
        if (jobObject != null) {
            this.selectedJobIndex = index;
            // The contact list is filtered by the "job_id" of the chosen station.
            messageController.getImManager().setCategoryFilter(jobObject.optString("job_id"));
            jobTabIndicator.setSelectedTab(index);
        }
    }

    /**
     * Unlike loadData, this always shows flag 1 first, whether or not messages are cached.
     */
    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        messageController.loadInteractionMsg();
        messageController.loadJobList(false);
        super.onLoadRetryClick();
    }

    /**
     * Receives the recent-contact query started in onResume and hands it to the presenter's store.
     */
    @Override
    public void onResult(List<RecentContact> contactList) {
        messageController.getStore().onRecentContacts(contactList);
    }

    /**
     * Reveals the tab and filter bars that initViews hid, and stops the refresh spinner before the
     * list or the empty state is shown.
     */
    @Override
    public void showObjects(List<Object> list) {
        tabTitleLayout.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.VISIBLE);

        refreshLayout.setRefreshing(false);
        if (list != null && list.size() > 0) {
            MainActivity.instance.refreshBadges(2);
            showErrorMessage(2, "");
            messageAdapter.setData(list, page);
        } else {
            // The global unread counters are zeroed only when no filter is active. With a filter
            // on, an empty list leaves them unchanged.
            if (!messageController.getImManager().hasActiveFilter()) {
                UrlConfig.chatUnreadCount = 0;
                UrlConfig.noticeUnreadCount = 0;
                MainActivity.instance.refreshBadges(2);
            }
            // The empty-state text depends on network availability: "暂无信息" when connected,
            // otherwise "网络不给力，请稍后再试".
            showErrorMessage(3, AppUtils.isNetworkAvailable() ? "暂无信息" : "网络不给力，请稍后再试");
        }

        // 更新沟通中筛选按钮数量
        ContactFilter contactFilter = messageController.getImManager();
        communicatingRedPoint.setVisibility(View.GONE);
        // The button label carries the filter's type-one count, for example "沟通中 5"; the red dot
        // is hidden each time.
        communicatingText.setText(MessageFormat.format("沟通中 {0}", contactFilter.getTypeOneCount()));

        // 更新未读联系人卡片
        updateGreetCard(contactFilter.getPendingCount());
        Log.d(TAG, "slin adapterNotifyData: " + (list == null ? list : list.size()));
    }

    /**
     * Read receipts arrive here only between onResume and onStop, and are passed straight to the
     * store.
     */
    @Override
    public void onEvent(List<MessageReceipt> messageReceipts) {
        messageController.getStore().onReceiptsReceived(messageReceipts);
    }

    @Override
    public void showErrorMessage(int flag, String info) {
        setLoadingState(flag, listView, info);
    }

    // 更新推广职位列表
    @Override
    public void showArray(JSONArray newArray) {
        if (newArray == null || newArray.length() <= 0) return;
        ArrayList<String> tabNameList = new ArrayList<>(newArray.length());
        for (int i = 0; i < newArray.length() ; i++) {
            JSONObject object = newArray.optJSONObject(i);
            String tabPositionName = object.optString("station");
            if (tabPositionName.length() > 8) {
                tabPositionName = tabPositionName.substring(0, 8) + "..";
            }
            tabNameList.add(tabPositionName);
        }
        // Titles are replaced only when they differ from the current ones. After a replacement the
        // stored selectedJobIndex is selected again, but the category filter itself is not
        // reapplied here.
        if (!tabNameList.equals(jobTabIndicator.getTabTitles())) {
            jobTabIndicator.setTabTitles(tabNameList);
            jobTabIndicator.setSelectedTab(selectedJobIndex);
        }
    }

    // 只处理单聊会话的变化
    @Override
    public void onRecentContactsChanged(List<RecentContact> contactList) {
        for (int i = 0; i < contactList.size(); i++) {
            RecentContact contact = contactList.get(i);
            if (contact.getSessionType() == SessionTypeEnum.P2P) {
               // Each single-chat contact is passed to the store one by one.
               messageController.getStore().onContactUpdated(contact);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 257 to 260 match the screens started by showFilterMap, showHint, the
        // position picker and the fast-communication screen. Only 258 is handled whatever the
        // result code is.
        super.onActivityResult(requestCode, resultCode, data);
        // 从聊天界面返回后执行
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            messageController.endLoading();
        } else if (requestCode == 258) {
            // 从招聘小秘书界面返回
            messageController.updateInteractionMsgs(null, null);
            messageController.refreshConversations();
        } else if (requestCode == 259 && resultCode == Activity.RESULT_OK) {
            // 推广职位选择返回
            if (data != null) {
                // Falls back to index 0 when the extra is missing; selectJobTab then checks the
                // bounds.
                selectJobTab(data.getIntExtra("JOB_RESULT_INDEX", 0));
            }
        } else if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
            // 全部招呼一键沟通返回
            messageController.endLoading();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_communicating) {    // 沟通职位筛选点击
            toggleCommunicating();
        } else if (id == R.id.tv_filterStatus) {    // 状态筛选点击
            toggleFilterPopup();
        } else if (id == R.id.ll_reply || id == R.id.rl_greetCard) {
            // 全部招呼一键沟通按钮点击
            Intent fastCommunication = new Intent(getContext(), FastProcessingAutoChatActivity.class);
            fastCommunication.putExtra("key_select_job_position", selectedJobIndex);
            ArrayList<FastProcessContact> contactList = new ArrayList<>();
            // Builds one entry per unread contact, carrying its recent message id. Contacts with
            // no store entry get empty job id and job name.
            for (RecentContact recentContact : messageController.getImManager().getUnreadContacts()) {
                ChatContactRelative contactInfo = messageController.getStore().getChatItem(recentContact.getContactId());
                if (contactInfo != null) {
                    contactList.add(new FastProcessContact(recentContact.getContactId(), contactInfo.getJobId(), contactInfo.getJobName(), recentContact.getRecentMessageId()));
                } else {
                    contactList.add(new FastProcessContact(recentContact.getContactId(), "", "", recentContact.getRecentMessageId()));
                }
            }
            fastCommunication.putParcelableArrayListExtra("wait_process_contact_ids", contactList);
            startActivityForResult(fastCommunication, 260);
        } else if (id == R.id.iv_spreadAdvertisingJob) {  // 推广中职位列表点击图标
            // The station list goes to the picker as a JSON string, and the picked index comes
            // back under request 259.
            String stationJson = messageController.getStationJson();
            Intent intent = new Intent(getContext(), ChatScreenPositionActivity.class);
            intent.putExtra("JOB_DATA_STR", stationJson);
            startActivityForResult(intent, 259);
        } else if (id == R.id.iv_searchContact) {  // 搜索联系人
            ChatSearchActivity.contactManager = messageController.getStore(); // 数据通过static传过去
            AppUtils.startActivity(getActivity(), ChatSearchActivity.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view and the presenter are created only once per fragment instance, and later
        // calls reuse them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_message, null);
            messageController = DataFactory.getInstance().createMessagePresenter();
            messageController.attach(getActivity(), this);
            initViews();
        }
        // The cached view is removed from its previous parent first, because an Android view can
        // have only one parent and adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        fromCreateView = true;
        // Data is reloaded on every onCreateView, including when the cached view is reused.
        loadData();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the fragment becomes visible: it enables swiping on the list items and
        // redraws the list.
        if (getUserVisibleHint()) {
            messageAdapter.setSwipeEnabled(isVisibleToUser);
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recent-contact query is skipped only right after onCreateView. On every resume the
        // session observer and the receipt observer are registered again.
        if (!fromCreateView) {
            ImManager.getInstance().queryRecentContacts(this);
        }
        fromCreateView = false;
        ImManager.getInstance().registerRecentObserver(this);       // 注册消息会话观察者
        ImManager.getInstance().observeMessageReceipt(this, true); // 注册消息已读回执观察者
    }


    @Override
    public void onStop() {
        super.onStop();
        // The observers are kept while NotificationSwitch reports wasBackground, and are removed
        // otherwise.
        if (!(NotificationSwitch.getInstance()).wasBackground) {
            ImManager.getInstance().unregisterRecentObserver();
            ImManager.getInstance().observeMessageReceipt(this, false);
        }
    }

    // 跳转到聊天界面
    @Override
    public void showFilterMap(HashMap<String, String> params) {
        // The presenter's parameter map is passed under "param_map", and the result comes back as
        // request 257.
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("param_map", params);
        startActivityForResult(intent, 257);
    }

    // 跳转到招聘小秘书界面
    @Override
    public void showHint(String which) {
        // The result comes back as request 258, which refreshes the interaction messages and the
        // conversations.
        Intent intent = new Intent(getActivity(), RecruitSecretaryActivity.class);
        intent.putExtra("which", which);
        startActivityForResult(intent, 258);
    }

    // The message list has no paging or keyword: the presenter reads neither.
    public void setKeyword(String kw) {}
    public String getKeyword() { return ""; }
    public int getPageNo() { return 1; }
}
