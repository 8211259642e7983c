/*
 * Splash screen that gates startup: a notification launch jumps straight to a chat, otherwise the
 * user is asked for privacy consent, permissions are requested, and an ad is shown from a JSON
 * cache file or fetched from the server first. A Timer whose CountdownTask posts
 * CountdownTickRunnable ticks decrements the shared countdown field and calls goNext when it runs
 * out. The skip label, a return from a clicked ad, or any failure also call goNext. goNext leads
 * to goToMain, which opens login or MainActivity depending on the stored token and its age.
 * cancelTimer is the one place the timer is stopped and cleared.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.basic.file.FileUtils;
import com.basic.tools.basic.BasicActivity;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.LoginStarter;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.lorrera.utils.KeyValueCache;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends BasicActivity {

    private ImageView adImageView;
    /**
     * Package-private so CountdownTickRunnable can write to it; it starts hidden and becomes
     * visible only after an ad bitmap loads.
     */
    TextView timeTextView;
    private Timer timer;
    /**
     * Rotation position in the cached ad array, loaded from AppPrefs and saved back after each ad
     * that actually displays, so successive launches show successive ads.
     */
    private int adIndex = 0;
    /**
     * Seconds left, read and decremented by CountdownTickRunnable on the UI thread; startCountdown
     * resets it to 5 while no ad is on screen or to 3 once an ad has loaded.
     */
    int countdown = 3;
    /**
     * 用户点击过广告
     */
    private boolean adClicked = false;

    /**
     * Repeat calls do nothing, because the field is nulled right after the cancel.
     */
    final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * 广告：申请存储权限
     */
    private void loadAds() {
        // Storage comes first; only when it is granted does onStoragePermissionResult ask for the
        // remaining permissions and then show the ad.
        PermissionRequester.Request permissionsRequest = getToolsComponent().newRequest();
        permissionsRequest.setPermissions(PermissionUtils.getStoragePermissions());
        // If storage permission is denied, onStoragePermissionResult skips the second request and
        // showAd, and moves on after 1 second.
        permissionsRequest.request((success, permissionList) -> onStoragePermissionResult(success, permissionList));
    }

    /**
     * 隐私政策检查
     */
    private void checkPrivacy() {
        // The stored consent is written by onPrivacyChoice; until it is true the dialog appears on
        // every launch and the ad flow waits for the user's answer.
        if (!AppPrefs.getPrivacyPolicy()) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            // The lambda captures the dialog so that agreeing can dismiss it before the ad flow
            // starts.
            privacyDialog.setPrivacyChoiceListener((agree) -> onPrivacyChoice(privacyDialog, agree));
            privacyDialog.show();
        } else {
            loadAds();
        }
    }

    private void initViews() {
        adImageView = findViewById(R.id.iv_advertisement);
        timeTextView = findViewById(R.id.tv_time);
        // Both start hidden, and showAd shows them only after a bitmap loads, so the skip label
        // cannot be tapped before an ad appears.
        timeTextView.setVisibility(View.GONE);
        adImageView.setVisibility(View.GONE);
        adIndex = AppPrefs.getAdvertisementIndex();
        timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击“跳过”按钮立即跳转
                cancelTimer();
                // Skipping moves on at once, without the one-second delay used on failure paths.
                goNext(false);
            }
        });
    }

    /**
     * 是否从通知栏选中通知进入
     */
    private boolean isNotificationLaunch() {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && getIntent().getFlags() != Intent.FLAG_ACTIVITY_CLEAR_TOP;
    }

    private void onPermissionsResult(boolean success, List<String> permissionList) {
        // The result of the second request is ignored: the ad is shown whether or not those
        // permissions were granted.
        showAd();
    }

    private void onStoragePermissionResult(boolean success, List<String> permissionList) {
        if (success) {
            boolean firstTime;
            // A stored -1 marks the first run; writing 0 straight away means only the first
            // granted launch passes true to getAllPermissions.
            if (AppPrefs.getMessageCameraAndMicShowTime() == -1) {
                firstTime = true;
                AppPrefs.setMessageCameraAndMicShowTime(0L);
            } else {
                firstTime = false;
            }

            PermissionRequester.Request permissionsRequest = getToolsComponent().newRequest();
            permissionsRequest.setPermissions(PermissionUtils.getAllPermissions(firstTime));
            permissionsRequest.request((granted, permissions) -> onPermissionsResult(granted, permissions));
        } else {
            // Not when the denial dialog sent the user to the settings page: onRestart asks again
            // on the way back.
            new Handler().postDelayed(() -> {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    goNext(false);
                }
            }, 1000);
        }
    }

    private void onPrivacyChoice(PrivacyDialog privacyDialog, boolean agree) {
        // The choice is saved either way; refusing stores false and finishes, so the dialog shows
        // again on the next start.
        AppPrefs.setPrivacyPolicy(agree);
        if (agree) {
            privacyDialog.dismiss();
            loadAds();
        } else {
            finish();
        }
    }

    /**
     * Empty override: the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code used when an ad click opens the web page; an OK result from that
        // page moves on at once.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            goNext(false);
        }
    }

    private void requestOpenAdvise() {
        // Offline, no ad can be fetched, so the countdown is stopped and goNext(true) moves on
        // after one second.
        if (!AppUtils.isNetworkAvailable()) {
            cancelTimer();
            goNext(true);
            return;
        }

        // The callback ends in one of two ways: a non-empty data array is cached and showAd
        // re-reads it, or any other answer (success false, missing or empty data, unparsable JSON)
        // stops the timer and moves on after a second.
        NetWorkRequestUtils.request(this, "get_open_advise", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optBoolean("success")) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {
                            // Overwrites the cache file with the whole array, so this showAd call
                            // and later launches rotate through it.
                            FileUtils.writeText(FilePaths.welcomeAdvCacheFile, dataArray.toString());
                            //重新获取广告后再显示广告图片
                            showAd();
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

    private boolean handleNotifyIntent() {
        boolean isNotificationLaunch = isNotificationLaunch();
        // The extra carries the notification's messages; only the sender account of the first
        // message is used.
        ArrayList<IMMessage> imMessages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        String toAccount = "";
        if (imMessages != null) {
            toAccount = imMessages.get(0).getFromAccount();
        }
        if (isNotificationLaunch) {
            // A chat with that sender opens only when the account is non-empty, but the activity
            // finishes either way.
            if (!TextUtils.isEmpty(toAccount)) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("im_targetUserId", toAccount);
                startActivity(intent);
            }
            finish();
        } else {
            if (!TextUtils.isEmpty(toAccount)) {
                // For a normal launch, the sender account is kept in KeyValueCache under "6".
                KeyValueCache.put("6", toAccount);
            }
        }
        // A true result makes onCreate return before setting the layout, so no splash UI or ad
        // flow runs.
        return isNotificationLaunch;
    }

    private void showAd() {
        try {
            // showAd is reached from permission, network and recursive calls, so a finishing or
            // destroyed activity returns before touching views.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            String adFilePath = FilePaths.welcomeAdvCacheFile;
            String jsonStr = FileUtils.readText(adFilePath);
            // No cache yet: the 5-second no-ad countdown runs while fetching, so the user moves on
            // even if the request never answers; a successful fetch calls showAd again, and the
            // loaded ad restarts the countdown at 3.
            if (TextUtils.isEmpty(jsonStr)) {
                startCountdown(true);
                requestOpenAdvise();
            } else {
                JSONArray imgArray = new JSONArray(jsonStr);
                if (imgArray.length() > 0) {
                    // Rotation example: adIndex 5 with 3 cached ads picks index 2; the modulo
                    // keeps a saved index in range after the array has shrunk.
                    final int index = adIndex % imgArray.length();
                    JSONObject imgObj = imgArray.optJSONObject(index);
                    // end_time is compared in seconds; a missing or non-numeric end_time makes
                    // Integer.valueOf throw, which lands in the catch below and moves on after a
                    // second.
                    long curtime = System.currentTimeMillis() / 1000;
                    if (curtime < Integer.valueOf(imgObj.optString("end_time"))) {
                        //1. 显示当前的广告
                        ImageLoader.getInstance().loadImageWithCallback(this, imgObj.optString("imgurl"), new ImageLoader.BitmapCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                // The image callback can arrive after the user has already moved
                                // on, so it checks again before touching views.
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }

                                if (bitmap != null) {
                                    adImageView.setVisibility(View.VISIBLE);
                                    timeTextView.setVisibility(View.VISIBLE);
                                    adImageView.setImageBitmap(bitmap);
                                    // Rotation only advances when the image actually displayed, so
                                    // a failed load shows the same ad next launch.
                                    adIndex += 1;
                                    AppPrefs.setAdvertisementIndex(adIndex);
                                }
                                // A null bitmap leaves the image hidden and disabled so its click
                                // listener never fires, yet the 3-second countdown still runs and
                                // then moves on.
                                adImageView.setEnabled(bitmap != null);
                                startCountdown(false);

                                final String clickUrl = imgObj.optString("click_url");
                                adImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Ads without click_url ignore taps; otherwise cancelling
                                        // the timer keeps the countdown from leaving this screen
                                        // while the web page is open.
                                        if (!TextUtils.isEmpty(clickUrl)) {
                                            //2. 点击图片跳到网页
                                            cancelTimer();
                                            Intent intent = new Intent(WelcomeActivity.this, X5WebViewActivity.class);
                                            intent.putExtra("url", clickUrl);
                                            intent.putExtra("show_top", imgObj.optString("show_top"));
                                            startActivityForResult(intent, 257);
                                            // adClicked makes onResume move on when the user
                                            // returns, and disabling the image stops a second tap
                                            // from opening another page.
                                            adClicked = true;
                                            adImageView.setEnabled(false);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        //3. 删除失效广告，继续加载下一个广告
                        imgArray.remove(index);
                        // The expired ad was just removed; stepping adIndex back makes the ad that
                        // slid into its slot come next. Example: 3 ads, adIndex 4 picks index 1,
                        // which expired; adIndex becomes 3 and 3 % 2 = 1 picks the former third
                        // ad. Recursion ends at a live ad or an empty array.
                        if (adIndex > 0) {
                            adIndex -= 1;
                        }
                        FileUtils.writeText(adFilePath, imgArray.toString());
                        showAd();
                    }
                } else {
                    // An empty cached array triggers a fresh fetch without starting a countdown
                    // here; the fetch result either shows an ad or moves on.
                    requestOpenAdvise();
                }
            }
        } catch (Exception e) {
            // Any file, JSON or number error ends the splash after a one-second delay.
            cancelTimer();
            goNext(true);
            e.getLocalizedMessage();
        }
    }

    private void goToMain() {
        // goToMain can be reached from several paths (countdown, skip, ad return), so once finish
        // has been called later calls do nothing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // One-time flag: while it is true the stored token is wiped, forcing login, and the flag
        // is cleared so later starts keep the token.
        if (AppPrefs.getFirstStart259LoginOut()) {
            AppPrefs.setAccountToken("");
            AppPrefs.setFirstStart259LoginOut(false);
        }

        if (TextUtils.isEmpty(AppPrefs.getAccountToken())) {
            LoginStarter.launchLogin(this, true);
        } else {
            //如果距离上次需的时间大于15天就重新登录
            //15*24*3600*1000
            long secimes = 1296000000L;
            // Both times are in milliseconds; for example a last login 16 days ago exceeds
            // 1296000000 ms, so the token is cleared and login opens.
            if (System.currentTimeMillis() - AppPrefs.getLastLoginTimeFlag() > secimes) {
                AppPrefs.setAccountToken("");
                LoginStarter.launchLogin(this, true);
            } else {
                // Any launch parameters gathered from this activity's intent are forwarded to
                // MainActivity.
                HashMap<String, String> intentMap = AppUtils.getIntentParams(this);
                if (intentMap != null) {
                    AppUtils.startActivityWithParams(this, MainActivity.class, intentMap);
                } else {
                    AppUtils.startActivity(this, MainActivity.class);
                }
                finish();
            }
        }
    }

    final void goNext(boolean isDelay) {
        // true is passed only on failure paths (offline, bad or empty response, parse error) to
        // wait one second before goToMain; every other caller moves on at once.
        if (isDelay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            }, 1000);
        } else {
            goToMain();
        }
    }

    private void startCountdown(boolean delay) {
        // delay=true means no ad is on screen, giving 5 seconds with no label updates; false gives
        // 3 with the label. With 3, ticks at 1s, 2s and 3s show 3, 2, 1, and the tick at 4s shows
        // 0 and leaves.
        countdown = delay ? 5 : 3;
        cancelTimer();
        timer = new Timer();
        // Each call replaces any countdown that is already running.
        timer.schedule(new CountdownTask(this, delay), 1000, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (handleNotifyIntent()) {//推送启动APP跳转聊天详情
            return;
        }
        setContentView(R.layout.enp_activity_welcome);
        initViews();
        // From here on everything is callback-driven: privacy dialog, then permission requests,
        // then showAd and the countdown.
        checkPrivacy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from reaching the destroyed activity; pending
        // image callbacks check isDestroyed before using adImageView.
        adImageView = null;
        cancelTimer();
    }

    /**
     * 从广告页面回来时会调用此方法
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Consent is required so the permission and ad flow does not start while the privacy
        // dialog is still unanswered.
        if (AppPrefs.getPrivacyPolicy()) {
            loadAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after an ad click: returning from the web page moves on regardless of the page's
        // result code, alongside the 257 handling in onActivityResult.
        if (adClicked) {
            if (AppPrefs.getPrivacyPolicy()) {
                goNext(false);
            }
        }
    }
}
