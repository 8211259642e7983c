package com.lorrera.recruit.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTabHost;

import com.basic.badge.BadgeHelper;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.file.FileUtils;
import com.lorrera.recruit.R;
import com.lorrera.recruit.service.MessageObserver;
import com.lorrera.recruit.support.AppContextHolder;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.ImManager;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.lorrera.utils.NotificationChannelHelper;
import com.app.lorrera.utils.KeyValueCache;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UpdateDialogUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.widget.BindAccountDialog;
import com.lorrera.recruit.widget.BindCompanyDialog;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.EmojiManager;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, MessageObserver.MessageListener {

    public static MainActivity instance;
    /**
     * When true, the back key goes to backKeyListener instead of the double-press exit.
     */
    public static boolean exitDisabled = false;
    private FragmentTabHost tabHost;
    private TextView tab1Label, tab2Label, tab3Label, tab4Label, tab5Label;
    private View tab5NewsDot;
    private TextView resumeNewMessageView, messageNewMessageView;
    private FragmentChangeBroadCast fragmentChangeReceiver;
    private NetWorkBroadCast networkReceiver;
    private BackKeyListener backKeyListener;
    private int backPressCount = 0;
    private long lastBackPressTime = 0;
    private boolean canCheckNewMsg = true;

    /**
     * Must run after initViews, because tab5NewsDot is cached under key 5 and refreshBadges reads
     * it from there. chatUnreadCount is zeroed before the counts are rebuilt.
     */
    private void initData() {
        UrlConfig.chatUnreadCount = 0;
        // The version check and the open-advice fetch run only while updateChecked is false. This
        // method never sets that flag; only NetWorkBroadCast does.
        if (!UrlConfig.updateChecked) {
            UpdateDialogUtils.checkVersion(this);
            loadOpenAdvise();
        }
        EmojiManager.getInstance().loadEmojis();
        NotificationChannelHelper notificationHelper = new NotificationChannelHelper();
        notificationHelper.createChannel();
        ImManager.getInstance().enableMixPush(true);
        ImManager.getInstance().observeIncomingMessages(true);
        registerNetworkReceiver();
        countNewMessages();
        handlePushIntent();
        UrlConfig.viewCache.clear();
        UrlConfig.viewCache.put(5, tab5NewsDot);
        checkNewMsg();
    }

    /**
     * A non-empty job_id extra builds arguments for the resume tab (index 2) and opens the screen
     * on that tab. Otherwise the screen starts on tab 0.
     */
    private void initViews() {
        Bundle bundle = null;
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("job_id"))) {
            String jobId = getIntent().getStringExtra("job_id");
            String jobName = getIntent().getStringExtra("job_name");
            bundle = new Bundle();
            bundle.putString("job_id", jobId);
            bundle.putString("job_name", jobName);
            bundle.putString("state_name", getIntent().getStringExtra("state_name"));
            bundle.putString("state_code", getIntent().getStringExtra("state_code"));
        }

        tabHost = (FragmentTabHost) findView(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // Tab indexes 0 to 4 must match switchTab's icon and colour mapping and the rl_tab click
        // handling.
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0"), HomePageFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1"), MessageFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator("2"), ResumeFragment.class, bundle);
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator("3"), HRLearnFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("4").setIndicator("4"), MyCenterFragment.class, null);

        tab1Label = (TextView) findView(R.id.tv_tab1);
        tab2Label = (TextView) findView(R.id.tv_tab2);
        tab3Label = (TextView) findView(R.id.tv_tab3);
        tab4Label = (TextView) findView(R.id.tv_tab4);
        tab5Label = (TextView) findView(R.id.tv_tab5);
        tab5NewsDot = findView(R.id.view_tab5_news);

        messageNewMessageView = (TextView) findView(R.id.tv_messageNewMessage);
        resumeNewMessageView = (TextView) findView(R.id.tv_resumeNewMessage);

        findViewById(R.id.rl_tab1).setOnClickListener(this);
        findViewById(R.id.rl_tab2).setOnClickListener(this);
        findViewById(R.id.rl_tab3).setOnClickListener(this);
        findViewById(R.id.rl_tab4).setOnClickListener(this);
        findViewById(R.id.rl_tab5).setOnClickListener(this);

        switchTab(bundle == null ? 0 : 2);
    }

    /**
     * Push extras with a non-empty miPushPage are routed by whichPage, which must then be present.
     * Without push extras, a non-empty value cached under "6" opens a chat with that id once and
     * is then cleared.
     */
    private void handlePushIntent() {
        HashMap<String, String> pushMap = AppUtils.getIntentParams(this);
        if (pushMap != null) {
            if (!TextUtils.isEmpty(pushMap.get("miPushPage"))) {
                String whichPage = pushMap.get("whichPage");
                if (whichPage.equals("MessageFragment")) {
                    switchTab(1);
                } else if (whichPage.equals("WaitReplyFragment")) {
                    switchTab(2);
                } else if (whichPage.equals("InterviewManagerActivity")) {
                    startActivity(new Intent(instance, InterviewManagerActivity.class));
                } else if (whichPage.equals("X5WebView")) {
                    String apiname = pushMap.get("apiname");
                    if (apiname != null && !TextUtils.isEmpty(apiname)) {
                        String webUrl = UrlConfig.buildH5Url();
                        AppUtils.startActivityWithExtra(MainActivity.this, X5WebViewActivity.class, "url", webUrl + apiname);
                    }
                }
            }
        } else {
            String cachedId = KeyValueCache.getValue("6");
            if (!TextUtils.isEmpty(cachedId)) {
                Intent chatIntent = new Intent(MainActivity.this, ChatActivity.class);
                chatIntent.putExtra("im_targetUserId", cachedId);
                startActivity(chatIntent);
                KeyValueCache.put("6", "");
            }
        }
    }

    /**
     * Registered once from onCreate and unregistered in onDestroy.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetWorkBroadCast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("networkBroadcastaction");
        registerReceiver(networkReceiver, filter);
    }

    private void registerFragmentChangeReceiver() {
        if (fragmentChangeReceiver == null) {
            fragmentChangeReceiver = new FragmentChangeBroadCast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("MAIN_ACTION");
        registerReceiver(fragmentChangeReceiver, filter);
    }

    private void switchTab(int index) {
        // Opening tab 1 without a bound account shows the company dialog and leaves the current
        // tab unchanged.
        if (index == 1 && !AppPrefs.getBindAccount()) {
            BindCompanyDialog dialog = new BindCompanyDialog(instance);
            dialog.show();
            dialog.setCompanyListener(new BindCompanyDialog.CompanyListener() {});
            return;
        }

        int homeIcon = (index == 0) ? R.mipmap.enp_nav_btn_find_selected : R.mipmap.enp_nav_btn_find_unselected;
        int msgIcon = (index == 1) ? R.mipmap.enp_nav_btn_msg_selected : R.mipmap.enp_nav_btn_msg_unselected;
        int resumeIcon = (index == 2) ? R.mipmap.enp_nav_btn_resume_selected : R.mipmap.enp_nav_btn_resume_unselected;
        int studyIcon = (index == 3) ? R.mipmap.enp_nav_btn_stdy_selected : R.mipmap.enp_nav_btn_stdy_unselected;
        int myIcon = (index == 4) ? R.mipmap.enp_nav_btn_my_selected : R.mipmap.enp_nav_btn_my_unselected;

        tab1Label.setCompoundDrawablesWithIntrinsicBounds(0, homeIcon, 0, 0);
        tab2Label.setCompoundDrawablesWithIntrinsicBounds(0, msgIcon, 0, 0);
        tab3Label.setCompoundDrawablesWithIntrinsicBounds(0, resumeIcon, 0, 0);
        tab4Label.setCompoundDrawablesWithIntrinsicBounds(0, studyIcon, 0, 0);
        tab5Label.setCompoundDrawablesWithIntrinsicBounds(0, myIcon, 0, 0);

        tab1Label.setTextColor(getResources().getColor(index == 0 ? R.color.color_4e74d9 : R.color.color_666666));
        tab2Label.setTextColor(getResources().getColor(index == 1 ? R.color.color_4e74d9 : R.color.color_666666));
        tab3Label.setTextColor(getResources().getColor(index == 2 ? R.color.color_4e74d9 : R.color.color_666666));
        tab4Label.setTextColor(getResources().getColor(index == 3 ? R.color.color_4e74d9 : R.color.color_666666));
        tab5Label.setTextColor(getResources().getColor(index == 4 ? R.color.color_4e74d9 : R.color.color_666666));

        tabHost.setCurrentTab(index);
    }

    /**
     * The badge background depends on the count: 1 to 9 uses the round one, 10 to 98 the ellipse,
     * and 99 or more shows "99+", so 99 itself reads "99+". Zero or negative hides the badge, and
     * a null view is ignored.
     */
    private static void setBadge(int num, TextView textView) {
        if (textView == null) return;
        if (num > 0) {
            textView.setVisibility(View.VISIBLE);
            String numText = String.valueOf(num);
            textView.setText(numText);
            if (num < 10) {
                Drawable bg = AppContextHolder.getContext().getResources().getDrawable(R.drawable.enp_red_rang);
                textView.setBackground(bg);
            } else if (num < 99) {
                Drawable bg = AppContextHolder.getContext().getResources().getDrawable(R.drawable.enp_red_rang_ellipse2);
                textView.setBackground(bg);
            } else {
                Drawable bg = AppContextHolder.getContext().getResources().getDrawable(R.drawable.enp_red_rang_ellipse3);
                textView.setBackground(bg);
                textView.setText("99+");
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void showMessagePermissionDialog() {
        // Shown only when notifications are off and the last prompt was not today. Either button
        // records the current time, so the prompt appears at most once a day.
        if (!AppUtils.isNotificationEnabled() && !AppUtils.isSameDay(AppPrefs.getShowNotificationTime(), System.currentTimeMillis())) {
            CommonDialog dialog = new CommonDialog(this, "您未开启消息通知权限，无法收到求职者给你发送的消息", 2);
            dialog.setButtonTexts("打开通知栏", "取消");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    AppPrefs.setShowNotificationTime(System.currentTimeMillis());
                    AppUtils.openNotificationSettings();
                }

                @Override
                public void onCancel() {
                    AppPrefs.setShowNotificationTime(System.currentTimeMillis());
                }
            });
            dialog.show();
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void unregisterFragmentChangeReceiver() {
        if (fragmentChangeReceiver != null) {
            unregisterReceiver(fragmentChangeReceiver);
            fragmentChangeReceiver = null;
        }
    }

    /**
     * On success, a non-empty data array is cached as text and an empty or missing one blanks the
     * cache file. A response without success leaves the file as it is.
     */
    private void loadOpenAdvise() {
        NetWorkRequestUtils.request(this, "get_open_advise", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject rootObj = new JSONObject(json);
                    if (rootObj.optBoolean("success")) {
                        JSONArray advArray = rootObj.optJSONArray("data");
                        if (advArray != null && advArray.length() > 0) {
                            FileUtils.writeText(FilePaths.welcomeAdvCacheFile, advArray.toString());
                        } else {
                            FileUtils.writeText(FilePaths.welcomeAdvCacheFile, "");
                        }
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Needs an account id. canCheckNewMsg blocks overlapping requests and is restored in finally,
     * so a failed or malformed response never blocks later checks.
     */
    public void checkNewMsg() {
        if (TextUtils.isEmpty(AppPrefs.getAccountId())) return;
        if (!canCheckNewMsg) return;
        canCheckNewMsg = false;
        UrlConfig.chatUnreadCount = ImManager.getInstance().getUnreadCount();

        NetWorkRequestUtils.request(this, "check_new_msg", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject rootObj = new JSONObject(json);
                    if (rootObj.optBoolean("success")) {
                        JSONObject dataObj = rootObj.optJSONObject("data");
                        int interationMsg = dataObj.optInt("interation_msg", 0);
                        String newInterviewMsgNum = dataObj.optString("new_interview_msg_num");
                        // -1 marks a missing field, so unreadApplyCount keeps its previous count.
                        int applyNotReadNum = dataObj.optInt("apply_not_read_num", -1);
                        if (applyNotReadNum >= 0) {
                            UrlConfig.unreadApplyCount = applyNotReadNum;
                        }
                        // A missing or non-numeric count throws here. The interaction count below
                        // is then skipped, but the badges still refresh.
                        int newInterviewCount = Integer.valueOf(newInterviewMsgNum);
                        boolean hasNewInterviewMsg = newInterviewCount > 0;
                        if (interationMsg > 0) {
                            // Keeps the larger of the locally counted and the server interaction
                            // counts.
                            if (UrlConfig.noticeUnreadCount < interationMsg) {
                                UrlConfig.noticeUnreadCount = interationMsg;
                            }
                        }
                        if (hasNewInterviewMsg) {
                            UrlConfig.hasNewInterviewMsg = true;
                        }
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    canCheckNewMsg = true;
                    refreshBadges(2);
                    refreshBadges(5);
                    refreshBadges(3);
                }
            }
        });
    }

    /**
     * Sums is_new from message files 2 and 3 into noticeUnreadCount. An empty file stops the loop, so
     * files after it are not added.
     */
    public void countNewMessages() {
        try {
            UrlConfig.noticeUnreadCount = 0;
            for (int i = 2; i < 4; i++) {
                String messageContent = FileUtils.readText(UrlConfig.getMessageFilePath(String.valueOf(i)));
                if (TextUtils.isEmpty(messageContent)) {
                    return;
                }
                JSONObject msgObj = new JSONObject(messageContent);
                int isNew = msgObj.optInt("is_new");
                UrlConfig.noticeUnreadCount += isNew;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void setBackKeyListener(BackKeyListener listener) {
        this.backKeyListener = listener;
    }

    /**
     * The tab 2 badge shows noticeUnreadCount + chatUnreadCount, e.g. 3 + 4 shows 7, and the same total
     * goes to BadgeHelper. chatUnreadCount counts as 0 until ImManager reports its unread count
     * ready. Tab 3 shows unreadApplyCount, and tab 5 toggles the cached dot by hasNewInterviewMsg.
     */
    public void refreshBadges(int tabIndex) {
        if (tabIndex == 2) {
            if (!ImManager.getInstance().isUnreadCountReady()) {
                UrlConfig.chatUnreadCount = 0;
            }
            int total = UrlConfig.noticeUnreadCount + UrlConfig.chatUnreadCount;
            setBadge(total, messageNewMessageView);
            BadgeHelper.setBadgeCount(total);
        } else if (tabIndex == 3) {
            setBadge(UrlConfig.unreadApplyCount, resumeNewMessageView);
        } else {
            if (UrlConfig.viewCache != null && tabIndex == 5 && UrlConfig.viewCache.get(5) != null) {
                UrlConfig.viewCache.get(5).setVisibility(UrlConfig.hasNewInterviewMsg ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onMessagesReceived(List<IMMessage> messages, boolean isOnSync) {
        // Only P2P messages raise the unread count.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                UrlConfig.chatUnreadCount++;
            }
        }
        refreshBadges(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Every tab click marks the home page for refresh and re-checks new messages before
        // switching.
        HomePageFragment.sHomePageFlag = true;
        checkNewMsg();
        int viewId = view.getId();
        if (viewId == R.id.rl_tab1) {
            switchTab(0);
        } else if (viewId == R.id.rl_tab2) {
            // Tabs 2 and 3 need an account id and tab 4 needs a person id; otherwise a bind dialog
            // shows and the tab stays.
            if (TextUtils.isEmpty(AppPrefs.getAccountId())) {
                new BindCompanyDialog(this).show();
            } else {
                switchTab(1);
            }
        } else if (viewId == R.id.rl_tab3) {
            if (TextUtils.isEmpty(AppPrefs.getAccountId())) {
                new BindCompanyDialog(this).show();
            } else {
                switchTab(2);
            }
        } else if (viewId == R.id.rl_tab4) {
            if (TextUtils.isEmpty(AppPrefs.getPersonId())) {
                new BindAccountDialog(this).show();
            } else {
                switchTab(3);
            }
        } else if (viewId == R.id.rl_tab5) {
            switchTab(4);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews and initData, because switchTab and handlePushIntent use instance
        // as their context.
        instance = this;
        setContentView(R.layout.enp_activity_main);
        initViews();
        initData();
        showMessagePermissionDialog();
    }

    @Override
    protected void onDestroy() {
        unregisterFragmentChangeReceiver();
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Double press to leave: the first press records the time, and a second press within 2000
        // ms moves the task back without finishing. A later press starts a new window.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!exitDisabled) {
                if (backPressCount == 0) {
                    lastBackPressTime = System.currentTimeMillis();
                    backPressCount += 1;
                    ToastUtils.showToast("再按一次退出示例应用");
                } else if (backPressCount > 0 && System.currentTimeMillis() - lastBackPressTime < 2000) {
                    backPressCount = 0;
                    lastBackPressTime = 0;
                    moveTaskToBack(true);
                } else {
                    backPressCount = 0;
                    lastBackPressTime = System.currentTimeMillis();
                    backPressCount += 1;
                    ToastUtils.showToast("再按一次退出招聘");
                }
                return false;
            } else if (backKeyListener != null) {
                backKeyListener.onBackKey();
                return false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: logs in to IM again, re-registers as the message listener and
        // registers the tab-change receiver.
        ImManager.getInstance().login();
        MessageObserver.getInstance().setListener(this);
        registerFragmentChangeReceiver();
        AppSwitchHelper.getInstance().setCompanyAppRunning(true);
    }

    public interface BackKeyListener {
        void onBackKey();
    }

    public class NetWorkBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The version check runs once, on the first broadcast reporting the network available,
            // and then updateChecked stays true. The IM login is retried on every broadcast.
            Boolean networkAvailable = intent.getBooleanExtra("networkBroadcastType", false);
            if (networkAvailable && !UrlConfig.updateChecked) {
                UpdateDialogUtils.checkVersion(MainActivity.this);
                UrlConfig.updateChecked = true;
            }
            ImManager.getInstance().login();
        }
    }

    public class FragmentChangeBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 means the extra is missing and skips the switch. onResumeFragments is called
            // either way.
            int tabIndex = intent.getIntExtra("CHANGE_FRAGMENT_VALUE", -1);
            onResumeFragments();
            if (tabIndex != -1) {
                switchTab(tabIndex);
            }
        }
    }
}
