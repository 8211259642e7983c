/*
 * Tests the launch screen's routing against the local TestBackend. Each test builds
 * WelcomeActivity and reads the next started activity. On a first run the privacy dialog decides
 * where the launch goes. Once the privacy, guide and Flag442Clear flags are set, the stored seeker
 * token, visitor mode, the company-app running flag and the recruiter token with its last-login
 * time pick the main or login screen. Before each test, every permission the app requests is
 * granted so permission checks in the launch pass.
 */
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
import com.app.lorrera.widget.ShareDialog;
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
 * The launch asks for consent on the first run, then routes by the stored state.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Before
    public void grantPermissions() throws Exception {
        // Grants exactly the permissions the app's manifest requests, read back through the
        // package manager with GET_PERMISSIONS.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void firstLaunchAsksConsentThenOpensTheGuide() {
        // With nothing stored yet this is a first launch, which shows the privacy dialog.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());

        // Agreeing records consent, starts the guide and finishes the welcome screen.
        dialog.findViewById(R.id.tv_agree).performClick();

        assertEquals(GuideActivity.class.getName(), TestBackend.nextStartedClass());
        assertTrue(UserPreferences.getPrivacyPolicy());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void declinedConsentClosesTheApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Refusing finishes the welcome screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void routesByTheStoredRoleAndLogin() {
        // These three flags skip the consent and guide steps, so routing depends only on the
        // stored login state.
        UserPreferences.setPrivacyPolicy(true);
        UserPreferences.setGuideFlag(true);
        UserPreferences.setFlag442Clear(true);
        UserPreferences.setTokens("p-token");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // With a seeker token stored, the launch opens the seeker main screen.
        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());

        // Once the company app is marked running, the same launch routes to the recruiter side;
        // with no recruiter token stored, that is the recruiter login.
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
        // With no seeker token and no visitor mode the launch opens the seeker login; with visitor
        // mode on it opens the main screen without a token.
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedClass());
        UserPreferences.setVisitorModels(true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());

        AppSwitchHelper.getInstance().setCompanyAppRunning(true);
        AppPrefs.setAccountToken("c-token");
        // One day in milliseconds: 1000 * 3600 * 24 = 86,400,000, held as a long by the L suffix.
        long day = 1000L * 3600 * 24;
        // A recruiter login 14 days old is still inside the 15-day window, so the recruiter main
        // screen opens.
        AppPrefs.setLastLoginTimeFlag(System.currentTimeMillis() - 14 * day);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(com.lorrera.recruit.view.MainActivity.class.getName(), TestBackend.nextStartedClass());
        // At 16 days the recruiter login has expired: the launch opens the recruiter login and
        // clears the stored recruiter token to an empty string.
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
        // The splash ad comes from the backend, so its visibility is polled.
        assertTrue(TestBackend.waitFor(() -> ad.getVisibility() == View.VISIBLE));

        ad.performClick();

        Intent page = TestBackend.nextStarted();
        assertEquals(X5WebView.class.getName(), page.getComponent().getClassName());
        // A tap opens the ad page in X5WebView, with a url ending in advert_page.
        assertTrue(page.getStringExtra("url").endsWith("apiname=advert_page"));
    }

    /** A job shared from its detail comes back through its page's 打开APP link, which the launch takes, into its detail. */
    @Test
    public void sharedJobLinkOpensTheJob() throws Exception {
        UserPreferences.setPrivacyPolicy(true);
        UserPreferences.setGuideFlag(true);
        UserPreferences.setFlag442Clear(true);
        // Logs in a seeker, opens job 402 through the job detail test helper and waits until its
        // title is on screen.
        UserPreferences.setTokens(TestBackend.seekerLogin("13907330004").getString("token"));
        JobDetailSlideActivity shared = JobDetailSlideActivityTest.openJob("402");
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(shared.getWindow().getDecorView(), "测试工程师")));
        shared.findViewById(R.id.iv_positionShare).performClick();
        // The share dialog keeps the link in a private field, so reflection reads it from the
        // latest dialog.
        java.lang.reflect.Field target = ShareDialog.class.getDeclaredField("targetUrl"); // what the share hands to QQ or WeChat
        target.setAccessible(true);
        String url = (String) target.get(ShadowDialog.getLatestDialog());
        String page;
        // Fetches the shared job's web page straight from the backend and reads it as UTF-8 text.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // Group 1 is the href of the page's open-app link.
        java.util.regex.Matcher open = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">打开APP</a>").matcher(page);
        assertTrue(page, open.find() && page.contains("测试工程师"));
        // The href is HTML-escaped, so &amp; becomes & again; the BROWSABLE category makes the
        // intent the kind a browser sends for a tapped link.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(open.group(1).replace("&amp;", "&")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks that WelcomeActivity is the activity the
        // manifest declares for this link.
        android.content.pm.ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(WelcomeActivity.class.getName(), handler.activityInfo.name);
        // The launch hands the link on to MainActivity, which then starts the job detail; each hop
        // is built from the intent the previous one started.
        Robolectric.buildActivity(WelcomeActivity.class, link).setup();
        Robolectric.buildActivity(MainActivity.class, TestBackend.nextStarted()).setup();

        Intent job = TestBackend.nextStarted();
        assertEquals(JobDetailSlideActivity.class.getName(), job.getComponent().getClassName());
        JobDetailSlideActivity detail = Robolectric.buildActivity(JobDetailSlideActivity.class, job).setup().get();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(detail.getWindow().getDecorView(), "测试工程师")));
    }
}
