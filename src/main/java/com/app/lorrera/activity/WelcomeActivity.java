/*
 * Splash screen that decides where the app starts. onCreate first checks whether it was opened
 * from an IM notification and, if so, routes straight to a chat page and finishes. Otherwise it
 * stores deep-link data, restores cached recent items, shows the privacy dialog or prepares the
 * permission requests, and sends the install log until the server confirms it. The permission
 * callbacks chain into startAdFlow, which fetches an opening advert and shows it under a Timer
 * countdown that CountdownTask and CountdownRunnable tick on the UI thread. The countdown ending,
 * the skip label, a missing advert or a failed request all end in goNext, which picks the guide,
 * login or main page.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.service.InterviewMessageHandler;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.codetable.CodeTableManager;
import com.app.lorrera.widget.PrivacyDialog;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.file.FileUtils;
import com.basic.notification.NotificationSwitch;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.basic.tools.basic.BasicActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.LoginStarter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BasicActivity {

    /**
     * Drives the countdown and is null when none is running; startCountdown replaces it and
     * cancelTimer clears it.
     */
    private Timer timer;
    /**
     * Set to 5 while the advert request is pending and to 3 once an advert is shown;
     * CountdownRunnable reads and decrements it on the UI thread.
     */
    int countdownSeconds = 3;   // 倒计时(秒)
    TextView skipView;
    private ImageView advertisementView;
    /**
     * Set when the advert is clicked through to the web page, so that onResume moves on to the
     * next page when the user comes back.
     */
    private boolean returnedFromAd = false;


    /**
     * Can be called any number of times: nulling the field turns later calls into no-ops and lets
     * startCountdown build a new Timer.
     */
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The install log is sent on each launch until a reply arrives with success true. Only then is
     * the persisted flag set, so a failed or unparsable reply leads to another attempt on the next
     * launch.
     */
    private void reportInstall() {
        boolean installed = UserPreferences.getInstallOpenedApp();
        if (!installed) {
            NetWorkRequest.request(this, "add_install_log", null, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        UserPreferences.setInstallOpenedApp(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Builds a storage-permission request whose callback is syncImSession, the first step of the
     * chain that ends in startAdFlow.
     */
    private void loginIm() {
        PermissionRequester.Request request = getToolsComponent().newRequest();
        request.setPermissions(PermissionUtils.getStoragePermissions());
        request.setCallback(this::syncImSession);
    }


    private void initCachedData() {
        // Without a stored privacy agreement the dialog comes first, and loginIm then runs only
        // from onPrivacyAgreed.
        if (!UserPreferences.getPrivacyPolicy()) {
            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setListener(v -> onPrivacyAgreed(dialog, v));
            dialog.show();
        }else {
            loginIm();
        }

        ArrayList<String> recentItems = null;
        try {
            // Restores the list stored at recentJobIdPath; an unreadable file or a null result
            // leaves the existing cache list in place.
            recentItems = (ArrayList<String>) FileUtils.readObject(AppPaths.recentJobIdPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recentItems != null) {
            // The old list object is emptied before the cache reference is switched to the list
            // read from disk.
            KeyValueCache.recentItems.clear();
            KeyValueCache.recentItems = recentItems;
        }

    }

    /**
     * 获取跳转链接里的数据
     */
    private void handleDeepLink() {
        Intent intent = getIntent();
        if (intent != null) {
            // 获取该data
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            String key = data.getQueryParameter("key");
            String jobFlag = data.getQueryParameter("job_flag");
            String sid = data.getQueryParameter("sid");
            // All three query parameters must be non-empty. They are stored as jobFlag&sid under
            // key; for example key=a, job_flag=1 and sid=9 store 1&9 under a.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(jobFlag) && !TextUtils.isEmpty(sid)) {
                String cacheString = jobFlag + "&" + sid;
                KeyValueCache.putLocation(key, cacheString);
            }
        }
    }

    private void initViews() {
        advertisementView = (ImageView) findViewById(R.id.iv_advertisement);
        skipView = findViewById(R.id.tv_time);
        skipView.setVisibility(View.GONE);
        advertisementView.setVisibility(View.GONE);
        // Skipping stops the countdown and moves on at once, without the one-second delay.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelTimer();
                goNext(false);
            }
        });

    }

    /**
     * && binds tighter than ||. The result is true when the flags contain BROUGHT_TO_FRONT and are
     * not exactly CLEAR_TOP, or whenever a video interview page instance exists.
     */
    private boolean isLaunchedFromPush() {
        // 标记 --- 由推送启动
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                && getIntent().getFlags() != Intent.FLAG_ACTIVITY_CLEAR_TOP
                || VideoInterviewActivity.instance != null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Left empty, so back presses do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Both arguments are ignored, so the advert flow starts whatever the permission outcome.
     */
    private void onLoginFinished(boolean success, List<String> failedPermissions) {
        startAdFlow();
    }

    private void syncImSession(boolean granted, List<String> permissions) {
        if (granted) {
            boolean firstLaunch = false;
            // -1 means no value has been stored yet. Writing 0 makes firstLaunch true on only the
            // first such call.
            long cameraMicShowTime = UserPreferences.getMessageCameraAndMicShowTime();
            if (cameraMicShowTime == -1) {
                firstLaunch = true;
                UserPreferences.setMessageCameraAndMicShowTime(0);
            }
            // This second request shows no rationale dialog. Its permission set depends on
            // firstLaunch, and its callback leads to startAdFlow.
            PermissionRequester.Request request = getToolsComponent().newRequest();
            request.setShowRationale(false);
            request.setPermissions(PermissionUtils.getAllPermissions(firstLaunch));
            request.setCallback(this::onLoginFinished);
        } else {
            // Not when the denial dialog sent the user to the settings page: onRestart asks again
            // on the way back.
            new Handler().postDelayed(() -> {
                // The state is checked when the delayed task runs one second later, not when it is
                // posted.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    goNext(false);
                }
            }, 1000);
        }
    }

    private void onPrivacyAgreed(PrivacyDialog dialog, boolean agreed) {
        // The choice is persisted either way. Declining closes the splash screen without starting
        // the permission and advert chain.
        UserPreferences.setPrivacyPolicy(agreed);
        if (agreed) {
            dialog.dismiss();
            loginIm();
        } else {
            finish();
        }
    }

    private void requestOpenAdvise() {
        // Without a network no advert is requested, and the next page follows after a one-second
        // delay.
        if (!CommonUtils.isNetworkAvailable()) {
            cancelTimer();
            goNext(true);
            return;
        }
        // The 5-second countdown starts before the request, with the skip label left untouched.
        // The next page therefore still follows if the response is slow or never comes.
        startCountdown(true);
        NetWorkRequest.request(this, "get_open_advise", null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    // A reply without success true, an empty or missing data array, or a parse
                    // failure each cancel the countdown and move on after one second.
                    if (success) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            showAdvise(jsonArray);
                        } else {
                            cancelTimer();
                            goNext(true);
                        }
                    } else {
                        cancelTimer();
                        goNext(true);
                    }
                } catch (Exception e) {
                    cancelTimer();
                    goNext(true);
                    e.getLocalizedMessage();
                }

            }
        });
    }

    /**
     * Returns true after finish() here, so onCreate does not build the splash screen; otherwise
     * false. The busy flag is reset first. It is set again only for an interview
     * invite while no interview page is open.
     */
    private boolean handleImNotify() {
        InterviewMessageHandler.getInstance().setBusy(false);
        // 标记 --- 由推送启动
        boolean fromPush = isLaunchedFromPush();
        ArrayList<IMMessage> messages =
                (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        String targetUserId = "";
        String content = "";
        if (messages != null) {
            // Only the first message of the notification is used; its sender and content decide
            // the route.
            IMMessage message = messages.get(0);
            targetUserId = message.getFromAccount();
            content = message.getContent();
        }
        // When the start is not from a push and wasBackground is set, the sender is cached under
        // key 16 and the normal splash flow continues.
        if (!fromPush && NotificationSwitch.getInstance().wasBackground) {
            if (!TextUtils.isEmpty(targetUserId)) {
                KeyValueCache.put("16", targetUserId);
            }
        } else {
            // With no sender id this branch also falls through to the normal splash flow.
            if (!TextUtils.isEmpty(targetUserId)) {
                boolean isInterviewInvite = InterviewMessageHandler.getInstance().isInterviewInvite(content);
                // While an interview page exists, nothing is opened and the screen just finishes.
                if (VideoInterviewActivity.instance == null) {
                    InterviewMessageHandler.getInstance().setBusy(isInterviewInvite);
                    //当前没有视频面试页
                    if (!isInterviewInvite) {
                        boolean hrLive = AppSwitchHelper.getInstance().isCompanyAppRunning();
                        // The chat page class depends on whether AppSwitchHelper reports the
                        // company app as running.
                        Class<?> chatClass = hrLive ? com.lorrera.recruit.view.ChatActivity.class : ChatActivity.class;
                        Intent intent = new Intent(this, chatClass);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("im_targetUserId", targetUserId);
                        startActivity(intent);
                    }
                }
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first advert is used. end_time is compared in seconds with the current time:
     * end_time 1000 at 999 s shows the advert, while 1000 s or later skips it. A non-numeric
     * end_time throws into the caller's catch.
     */
    private void showAdvise(JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            final JSONObject advert = jsonArray.optJSONObject(0);
            long currentTimeS = System.currentTimeMillis() / 1000;
            int endTime = Integer.valueOf(advert.optString("end_time"));
            if (currentTimeS < endTime) {

                ImageLoader.getInstance().loadImageCallbackOnly(this, advert.optString("imgurl"), new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        // The image arrives by callback, so the activity may already be finishing
                        // or destroyed by then.
                        if (!isFinishing() && !isDestroyed()) {
                            if (bitmap != null) {
                                advertisementView.setVisibility(View.VISIBLE);
                                skipView.setVisibility(View.VISIBLE);
                                advertisementView.setImageBitmap(bitmap);
                            }
                            // A failed load leaves the views hidden and clicks disabled. The
                            // 3-second countdown still replaces the 5-second one, so the next page
                            // follows shortly.
                            advertisementView.setEnabled(bitmap != null);
                            cancelTimer();
                            // This countdown runs with hideSkip false, so the skip label shows the
                            // seconds left.
                            startCountdown(false);
                            final String clickUrl = advert.optString("click_url");
                            advertisementView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // An empty click_url leaves the advert inert. Otherwise the
                                    // countdown stops, and only onResume moves on after the web
                                    // page closes.
                                    if (!TextUtils.isEmpty(clickUrl)) {
                                        cancelTimer();
                                        Intent intent = new Intent(WelcomeActivity.this, X5WebView.class);
                                        intent.putExtra("url", clickUrl);
                                        intent.putExtra("comeFromThatActivity", LoginActivity.class.getSimpleName());
                                        intent.putExtra("show_top", advert.optString("show_top"));
                                        startActivityForResult(intent, 257);
                                        returnedFromAd = true;
                                        // Disabled so that a second tap cannot open another web
                                        // page.
                                        advertisementView.setEnabled(false);
                                    }
                                }
                            });
                        }
                    }
                });


            } else {
                cancelTimer();
                goNext(true);
            }
        } else {
            cancelTimer();
            goNext(true);
        }

    }

    private void startAdFlow() {
        try {
            // Returns without a request when the activity is finishing or destroyed. Any exception
            // from starting the request skips to the next page after one second.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            requestOpenAdvise();
        } catch (Exception e) {
            cancelTimer();
            goNext(true);
            e.getLocalizedMessage();
        }
    }

    private void gotoNextPage() {
        // This runs before the finishing check, so session state is reset even when navigation is
        // skipped.
        resetSessionState();
        if (isFinishing() || isDestroyed()) {
            return;
        }
        boolean finish = false;
        // Checks run in this order: the guide not yet seen, then the company app's session, then
        // this app's own token or visitor mode.
        boolean guideFlag = UserPreferences.getGuideFlag();
        if (!guideFlag) {
            CommonUtils.startActivity(this, GuideActivity.class);
            finish = true;
        } else if (AppSwitchHelper.getInstance().isCompanyAppRunning()) {
            if (TextUtils.isEmpty(AppPrefs.getAccountToken())) {
                // Login launches leave finish false, so this activity is not finished here.
                LoginStarter.launchLogin(this, true);
            } else {
                long currentTime = System.currentTimeMillis();
                long lastLoginTime = AppPrefs.getLastLoginTimeFlag();
                // 15 days in milliseconds is 1000 * 3600 * 24 * 15 = 1,296,000,000. An older login
                // clears the stored token and opens the company login page.
                if (currentTime - lastLoginTime > 1000L * 3600 * 24 * 15) {
                    AppPrefs.setAccountToken("");
                    CommonUtils.startActivity(this, com.lorrera.recruit.view.LoginActivity.class);
                } else {
                    // Intent parameters, when present, are forwarded to the main page.
                    HashMap<String, String> params = AppUtils.getIntentParams(this);
                    if (null != params) {
                        CommonUtils.startActivity(this, com.lorrera.recruit.view.MainActivity.class, params);
                    } else {
                        CommonUtils.startActivity(this, com.lorrera.recruit.view.MainActivity.class);
                    }
                }
                finish = true;
            }
        } else {
            String token = UserPreferences.getTokens();
            if (TextUtils.isEmpty(token)) {
                // Without a token, visitor mode still opens the main page. Otherwise the login
                // page opens and this activity is not finished.
                if (!UserPreferences.getVisitorModels()) {
                    LoginActivity.launchWithFlag(this, true);
                } else {
                    CommonUtils.startActivity(this, MainActivity.class);
                    finish = true;
                }
            } else {
                CommonUtils.startActivity(this, MainActivity.class);
                finish = true;
            }
        }
        if (finish) {
            finish();
        }

    }

    /**
     * With delayed true, a Handler waits one second before navigating; with false, navigation
     * happens at once. Countdown end, skip, advert errors and onResume all end here.
     */
    final void goNext(boolean delayed) {
        if (delayed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoNextPage();
                }
            }, 1000);
        } else {
            gotoNextPage();
        }
    }


    private void startCountdown(boolean isApi) {
        // The first tick comes after 1 second, then one per second. With 3 the ticks show 3, 2 and
        // 1, and the last one moves on at about 3 s; with 5 the move comes at about 5 s.
        countdownSeconds = isApi ? 5 : 3;
        // A running countdown is replaced, and a fresh Timer is made here. A cancelled
        // java.util.Timer cannot schedule again.
        cancelTimer();
        timer = new Timer();
        // isApi is also passed as hideSkip, so the label is left untouched during the request
        // countdown.
        timer.schedule(new CountdownTask(this, isApi), 1000, 1000);
    }


    private void resetSessionState() {
        // Push tokens are cleared and cache files migrated on every navigation. The user token is
        // cleared only once, guarded by a persisted flag.
        UserPreferences.setPushToken("");
        UserPreferences.setPushOriginalToken("");
        AppPaths.migrateCacheFiles();
        if (!UserPreferences.getFlag442Clear()) {
            UserPreferences.setTokens("");
            UserPreferences.setFlag442Clear(true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check comes before any layout is set, so a screen that finishes here builds no
        // views.
        if (handleImNotify()) return;
        setContentView(R.layout.activity_welcome);
        initViews();
        handleDeepLink();
        // May show the privacy dialog, which gates the permission and advert chain.
        initCachedData();
        reportInstall();
        ImmersionBar.with(this).init();
        CodeTableManager.getInstance().refresh(false);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        advertisementView = null;
        // Stops further countdown ticks, so none reach a destroyed activity.
        cancelTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from the settings page, repeats the permission
        // request chain.
        if (UserPreferences.getPrivacyPolicy()) {
            loginIm();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Acts only after the advert web page was opened; the first resume after onCreate does
        // nothing here.
        if (returnedFromAd && UserPreferences.getPrivacyPolicy()) {
            goNext(false);
        }
    }
}
