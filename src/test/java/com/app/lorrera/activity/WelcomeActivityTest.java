package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.PrivacyDialog;
import com.basic.appswitch.AppSwitchHelper;
import com.lorrera.recruit.utils.AppPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A1: the launch asks for consent on the first run, then routes by the stored state.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Before
    public void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void firstLaunchAsksConsentThenOpensTheGuide() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());

        dialog.findViewById(R.id.tv_agree).performClick();

        assertEquals(GuideActivity.class.getName(), TestBackend.nextStartedClass());
        assertTrue(UserPreferences.getPrivacyPolicy());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void declinedConsentClosesTheApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void routesByTheStoredRoleAndLogin() {
        UserPreferences.setPrivacyPolicy(true);
        UserPreferences.setGuideFlag(true);
        UserPreferences.setFlag442Clear(true);
        UserPreferences.setTokens("p-token");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());

        AppSwitchHelper.getInstance().setCompanyAppRunning(true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(com.lorrera.recruit.view.LoginActivity.class.getName(), TestBackend.nextStartedClass());
    }

    @Test
    public void seekerWithoutTokenLogsInAndRecruiterLoginLastsFifteenDays() {
        UserPreferences.setPrivacyPolicy(true);
        UserPreferences.setGuideFlag(true);
        UserPreferences.setFlag442Clear(true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedClass());
        UserPreferences.setVisitorModels(true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());

        AppSwitchHelper.getInstance().setCompanyAppRunning(true);
        AppPrefs.setAccountToken("c-token");
        long day = 1000L * 3600 * 24;
        AppPrefs.setLastLoginTimeFlag(System.currentTimeMillis() - 14 * day);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(com.lorrera.recruit.view.MainActivity.class.getName(), TestBackend.nextStartedClass());
        AppPrefs.setLastLoginTimeFlag(System.currentTimeMillis() - 16 * day);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(com.lorrera.recruit.view.LoginActivity.class.getName(), TestBackend.nextStartedClass());
        assertEquals("", AppPrefs.getAccountToken());
    }

    @Test
    public void splashAdIsShownAndATapOpensItsPage() {
        UserPreferences.setPrivacyPolicy(true);
        UserPreferences.setGuideFlag(true);
        UserPreferences.setFlag442Clear(true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View ad = welcome.findViewById(R.id.iv_advertisement);
        assertTrue(TestBackend.waitFor(() -> ad.getVisibility() == View.VISIBLE));

        ad.performClick();

        Intent page = TestBackend.nextStarted();
        assertEquals(X5WebView.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("apiname=advert_page"));
    }

    @Test
    public void sharedJobLinkOpensTheJob() {
        UserPreferences.setPrivacyPolicy(true);
        UserPreferences.setGuideFlag(true);
        UserPreferences.setFlag442Clear(true);
        UserPreferences.setVisitorModels(true);
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://share.example/job?key=job&job_flag=402&sid=9"));
        Robolectric.buildActivity(WelcomeActivity.class, link).setup();
        Robolectric.buildActivity(MainActivity.class, TestBackend.nextStarted()).setup();

        Intent job = TestBackend.nextStarted();
        assertEquals(JobDetailSlideActivity.class.getName(), job.getComponent().getClassName());
        JobDetailSlideActivity detail = Robolectric.buildActivity(JobDetailSlideActivity.class, job).setup().get();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(detail.getWindow().getDecorView(), "测试工程师")));
    }
}
