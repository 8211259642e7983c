package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;

import com.app.lorrera.R;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.NimChatManager;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.VersionChecker;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.badge.BadgeHelper;
import com.lorrera.recruit.widget.EmojiManager;

/**
 * 求职版主页：首页、消息、发现、企业、我的五个页签
 */
public class MainActivity extends BaseActivity {

    public static MainActivity instance;
    /**
     * App update state read by the update red dots: 1 a newer version exists, 2 an update is
     * downloading, 0 none.
     */
    public static int updateState = 0;
    /**
     * While true, Back goes to the registered BackPressListener instead of the exit check.
     */
    public static boolean interceptBack = false;
    /**
     * Tab indexes in the order they are added to the tab host.
     */
    private static final String[] TAB_PAGES = {"HomePageFragment", "MessageFragment", "FindFragment", "CompanyFragment", "MyCenterFragment"};
    private FragmentTabHost tabHost;
    private TextView[] tabLabels;
    private TextView messageBadge;
    private View findDot;
    private View myCenterDot;
    private BackPressListener backListener;
    private int currentTab = 0;
    private long lastBackTime = 0;

    private void initViews() {
        tabHost = findViewSafely(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0"), HomePageFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1"), MessageFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator("2"), FindFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator("3"), CompanyFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("4").setIndicator("4"), MyCenterFragment.class, null);

        tabLabels = new TextView[]{findViewSafely(R.id.tv_tab1), findViewSafely(R.id.tv_tab2),
                findViewSafely(R.id.tv_tab3), findViewSafely(R.id.tv_tab4), findViewSafely(R.id.tv_tab5)};
        messageBadge = findViewSafely(R.id.tv_messageNewMessage);
        findDot = findViewSafely(R.id.view_findDot);
        myCenterDot = findViewSafely(R.id.view_myCenterDot);
        findClickableView(R.id.rl_tab1, true);
        findClickableView(R.id.rl_tab2, true);
        findClickableView(R.id.rl_tab3, true);
        findClickableView(R.id.rl_tab4, true);
        findClickableView(R.id.rl_tab5, true);
        switchTab(0);
    }

    /**
     * A push (PushMessageActivity) leaves its page under key "9" and its url under "10", a shared
     * link (WelcomeActivity) its key and "job_flag&sid" (the job opens, sid has no place there); a chat
     * notification opened from the background leaves the sender under "16". Each is used once.
     */
    private void handlePendingPage() {
        String page = KeyValueCache.getValue("9");
        String url = KeyValueCache.getValue("10");
        KeyValueCache.put("9", "");
        KeyValueCache.put("10", "");
        for (int i = 0; i < TAB_PAGES.length; i++) {
            if (TAB_PAGES[i].equals(page)) {
                switchTab(i);
            }
        }
        if (url.startsWith("http")) {
            Intent intent = new Intent(this, X5WebView.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (url.contains("&")) {
            JobDetailSlideActivity.startJobDetail(this, "", url.substring(0, url.indexOf("&")));
        }
        String chatUserId = KeyValueCache.getValue("16");
        if (!TextUtils.isEmpty(chatUserId)) {
            KeyValueCache.put("16", "");
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("im_targetUserId", chatUserId);
            startActivity(intent);
        }
    }

    /**
     * The message and my-center tabs need a login; without one the login screen opens and the
     * current tab stays.
     */
    public void switchTab(int index) {
        if ((index == 1 || index == 4) && TextUtils.isEmpty(UserPreferences.getTokens())) {
            LoginActivity.launch(this);
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabLabels.length; i++) {
            tabLabels[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.base_color : R.color.color_666666));
        }
        tabHost.setCurrentTab(index);
        refreshBadges(1);
        refreshBadges(2);
    }

    public boolean isLoginRequiredTab() {
        return currentTab == 1 || currentTab == 4;
    }

    /**
     * Tab 1 shows the unread chats plus the unread notices, "99+" from 100 on; tab 2 shows a dot
     * while there are new or unread gossip posts.
     */
    public void refreshBadges(int tab) {
        if (tab == 1) {
            int count = ApiUrls.chatUnreadCount + ApiUrls.noticeUnreadCount;
            messageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            messageBadge.setText(count > 99 ? "99+" : String.valueOf(count));
            BadgeHelper.setBadgeCount(Math.max(count, 0));
        } else if (tab == 2) {
            findDot.setVisibility(ApiUrls.newGossipCount > 0 || ApiUrls.gossipUnwatchedCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void updateRedDot(int tab) {
        refreshBadges(tab);
    }

    public void setMyCenterBadgeVisible(boolean visible) {
        myCenterDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackListener(BackPressListener listener) {
        backListener = listener;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.rl_tab1) {
            switchTab(0);
        } else if (id == R.id.rl_tab2) {
            switchTab(1);
        } else if (id == R.id.rl_tab3) {
            switchTab(2);
        } else if (id == R.id.rl_tab4) {
            switchTab(3);
        } else if (id == R.id.rl_tab5) {
            switchTab(4);
        }
    }

    /**
     * Back first closes what the listener holds open; otherwise a second press within 2 s moves
     * the app to the background.
     */
    @Override
    public void onBackPressed() {
        if (interceptBack && backListener != null) {
            backListener.onBackPressed();
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackTime < 2000) {
            lastBackTime = 0;
            moveTaskToBack(true);
        } else {
            lastBackTime = now;
            ToastUtil.showToast("再按一次退出程序");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        initViews();
        EmojiManager.getInstance().loadEmojis();
        handlePendingPage();
        VersionChecker.checkUpdate(this, hasUpdate -> setMyCenterBadgeVisible(hasUpdate));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handlePendingPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSwitchHelper.getInstance().setCompanyAppRunning(false);
        NimChatManager.getInstance().ensureLogin();
        refreshBadges(1);
        refreshBadges(2);
    }

    public interface BackPressListener {
        void onBackPressed();
    }
}
