/*
 * Checks the ways between the seeker app and the recruiter side against the test backend. Seeker
 * screens use the com.app.lorrera classes and R ids, and recruiter screens use the
 * com.lorrera.recruit ones. Two different LoginActivity classes appear; the imported one is the
 * recruiter login. Each test clicks a switch button, checks which screen starts next, and checks
 * the role flag, token or account id the click leaves behind.
 */
package com.lorrera.recruit.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.GuideActivity;
import com.app.lorrera.activity.SwitchToCompanyActivity;
import com.app.lorrera.utils.UserPreferences;
import com.basic.appswitch.AppSwitchHelper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.LoginStarter;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.SwitchToJobSeekerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Entering and leaving the recruiter side. */
@RunWith(RobolectricTestRunner.class)
public class RoleSwitchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the test backend once for the class; the seeker logins below go through it.
        TestBackend.start();
    }

    private static String target(Intent intent) {
        // Assumes an explicit intent; an intent without a component would throw here.
        return intent.getComponent().getClassName();
    }

    @Test
    public void bossButtonOfTheSeekerGuideOpensTheCompanyLogin() {
        // A stale recruiter token is stored so the test can see the boss button clear it.
        AppPrefs.setAccountToken("expired");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(com.app.lorrera.R.id.btn_boss).performClick();

        assertTrue(AppSwitchHelper.getInstance().isCompanyAppRunning());
        assertEquals("", AppPrefs.getAccountToken());
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), target(next));
        // Starting the recruiter login from the guide's own intent checks the screen that the
        // guide actually opens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("企业账号登录", ((TextView) login.findViewById(R.id.tv_titleName)).getText().toString());
    }

    @Test
    public void seekerLoginSwitchesToTheCompanyOfTheSameAccount() throws Exception {
        // A seeker session is stored first, and the switch uses it to reach the company side of
        // the same account.
        UserPreferences.setTokens(TestBackend.seekerLogin("13800000001").getString("token"));

        SwitchToCompanyActivity switcher = Robolectric.buildActivity(SwitchToCompanyActivity.class).setup().get();
        switcher.findViewById(com.app.lorrera.R.id.btn_switchToCompany).performClick();
        assertEquals(MainActivity.class.getName(), target(TestBackend.nextStarted()));
        // The recruiter side now holds the company account id '201' for this seeker.
        assertEquals("201", AppPrefs.getAccountId());
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void theSeekerLoginPageOpensTheCompanyMainOnce() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13800000001").getString("token"));
        Robolectric.buildActivity(SwitchToCompanyActivity.class).setup().get()
                .findViewById(com.app.lorrera.R.id.btn_switchToCompany).performClick();
        assertEquals(MainActivity.class.getName(), target(TestBackend.nextStarted()));

        com.app.lorrera.activity.LoginActivity login =
                Robolectric.buildActivity(com.app.lorrera.activity.LoginActivity.class).setup().get();
        // With the company side already entered, the seeker login's switch button opens the
        // company main screen directly.
        login.findViewById(com.app.lorrera.R.id.tv_switchAppLogin).performClick();
        assertEquals(MainActivity.class.getName(), target(TestBackend.nextStarted()));
        // Drains every other intent the application recorded; none may be a second MainActivity.
        // Intents without a component are skipped before target is called.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || !MainActivity.class.getName().equals(target(next)));
        }
    }

    @Test
    public void oneKeyLoginWithoutSimFallsBackToTheLoginScreen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // true asks for one-key login. Without a SIM it falls back to the recruiter login screen
        // and finishes the calling activity.
        LoginStarter.launchLogin(from, true);
        assertEquals(LoginActivity.class.getName(), target(TestBackend.nextStarted()));
        assertTrue(from.isFinishing());
    }

    @Test
    public void bothCompanyScreensLeadBackToTheSeekerLogin() throws Exception {
        SwitchToJobSeekerActivity switcher = Robolectric.buildActivity(SwitchToJobSeekerActivity.class).setup().get();
        switcher.findViewById(R.id.btn_switchToJobSeeker).performClick();
        assertEquals(com.app.lorrera.activity.LoginActivity.class.getName(), target(TestBackend.nextStarted()));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The recruiter login's right title button leads to the same seeker login.
        login.findViewById(R.id.tv_title_right).performClick();
        assertEquals(com.app.lorrera.activity.LoginActivity.class.getName(), target(TestBackend.nextStarted()));
    }
}
