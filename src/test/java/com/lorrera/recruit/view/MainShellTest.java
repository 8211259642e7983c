package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.app.lorrera.TestBackend;
import com.basic.appswitch.AppSwitchHelper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.widget.BindCompanyDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** The recruiter app shell: splash, main tabs, pushes, update check and settings. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void splashAsksForConsentAndWithoutAdvertsGoesOnToLogin() throws Exception {
        WelcomeActivity refused = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse).performClick();
        assertTrue(refused.isFinishing());
        assertFalse(AppPrefs.getPrivacyPolicy());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog);
        privacy.findViewById(R.id.tv_agree).performClick();
        assertTrue(AppPrefs.getPrivacyPolicy());
        assertEquals(LoginActivity.class.getName(), target(TestBackend.nextStarted()));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void tabsAskForABoundAccountAndBadgesShowTheCounts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        main.findViewById(R.id.rl_tab2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindCompanyDialog);
        assertEquals(0, tabs.getCurrentTab());
        main.findViewById(R.id.rl_tab5).performClick();
        assertEquals(4, tabs.getCurrentTab());

        UrlConfig.noticeUnreadCount = 3;
        UrlConfig.unreadApplyCount = 120;
        main.refreshBadges(2);
        main.refreshBadges(3);
        TextView messages = main.findViewById(R.id.tv_messageNewMessage);
        assertEquals(View.VISIBLE, messages.getVisibility());
        assertEquals("3", messages.getText().toString());
        assertEquals("99+", ((TextView) main.findViewById(R.id.tv_resumeNewMessage)).getText().toString());
    }

    @Test
    public void rotationKeepsTheScreenAndOnlyANewProcessStartsOver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);

        assertFalse(controller.recreate().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup(state).get().isFinishing());
        assertEquals(com.app.lorrera.activity.WelcomeActivity.class.getName(), TestBackend.nextStartedClass());
    }

    /** A seeker's new application shows on the Resume tab's badge. */
    @Test
    public void newApplicationShowsOnTheResumeTabBadge() throws Exception {
        ResumeDetailTest.apply();
        ResumeHomeTest.login();
        UrlConfig.unreadApplyCount = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = main.findViewById(R.id.tv_resumeNewMessage);
        assertTrue(TestBackend.waitFor(() -> badge.getVisibility() == View.VISIBLE));
    }

    @Test
    public void pushGoesThroughTheSplashAndTheMainScreenOpensItsPage() {
        MainActivity.instance = null;
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class)
                .putExtra("whichPage", "X5WebView").putExtra("apiname", "company_audit").putExtra("key_message", "审核通过");
        PushMessageActivity router = Robolectric.buildActivity(PushMessageActivity.class, push).create().get();
        Intent splash = shadowOf(router).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), target(splash));
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) splash.getSerializableExtra("param_map");
        assertEquals("miPushPage", params.get("miPushPage"));
        assertEquals("company_audit", params.get("apiname"));
        assertFalse(params.containsKey("key_message"));
        assertTrue(router.isFinishing());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("param_map", params);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent page;
        do {
            page = shadowOf(main).getNextStartedActivity();
        } while (page != null && (page.getComponent() == null || !X5WebViewActivity.class.getName().equals(target(page))));
        assertEquals(UrlConfig.buildH5Url() + "company_audit", page.getStringExtra("url"));
    }

    @Test
    public void seekerSidePushOfTheCompanyAppOpensTheInterviewScreen() {
        AppSwitchHelper.getInstance().setCompanyAppRunning(true);
        AppPrefs.setAccountToken("c-token");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), com.app.lorrera.activity.PushMessageActivity.class)
                .putExtra("whichApp", "QI_YE_APP").putExtra("whichPage", "InterviewManagerActivity");
        com.app.lorrera.activity.PushMessageActivity router = Robolectric.buildActivity(com.app.lorrera.activity.PushMessageActivity.class, push).create().get();
        Intent open = shadowOf(router).getNextStartedActivity();
        assertEquals(InterviewManagerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void updateCheckFindsTheInstalledVersionCurrent() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View check = settings.findViewById(R.id.rl_check_update);
        check.performClick();
        assertFalse(check.isEnabled());
        assertTrue(TestBackend.waitFor(check::isEnabled));
        assertEquals("未发现新版本，当前是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckPassesOverAVersionWithoutANumber() throws Exception {
        org.json.JSONObject version = TestBackend.stored("versions").get(0);
        version.put("vercode", "");
        try {
            View check = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.rl_check_update);
            check.performClick();
            assertTrue(TestBackend.waitFor(check::isEnabled));
        } finally {
            version.put("vercode", "1");
        }
    }

    @Test
    public void settingsOpenAboutAndPrivacyClearTheCacheAndLogOut() throws Exception {
        AppPrefs.setAccountToken("c-token");
        AppPrefs.setLastLoginToken("c-token");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = new File(FilePaths.imageDir, "cached.jpg");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.rl_about).performClick();
        assertEquals(AboutActivity.class.getName(), target(shadowOf(settings).getNextStartedActivity()));
        settings.findViewById(R.id.rl_privacyPolicy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyContentActivity.class.getName(), target(privacy));
        assertEquals("privacy", privacy.getStringExtra("privacy_type"));

        settings.findViewById(R.id.rl_clearCache).performClick();
        assertFalse(image.exists());

        settings.findViewById(R.id.btn_login_out).performClick();
        assertEquals("", AppPrefs.getAccountToken());
        assertEquals("", AppPrefs.getLastLoginToken());
        assertEquals(LoginActivity.class.getName(), target(TestBackend.nextStarted()));
    }
}
