/*
 * Drives the switch-to-company screen against the local TestBackend in two account cases. Each
 * test stores a seeker login, builds the screen and taps its switch button. It then checks which
 * recruiter-side screen was started next, what became of the recruiter token in AppPrefs, and that
 * the switch screen finished itself.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.lorrera.recruit.utils.AppPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A logged-in seeker whose account runs a company switches to the recruiter side; one without a
 * company gets the recruiter login and stays logged in as a seeker.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchToCompanyActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void seekerWithACompanyOpensTheRecruiterMain() throws Exception {
        // The phone number picks the backend account; this one is expected to run a company, so
        // the switch can log in on the recruiter side.
        LoginActivity.saveLoginData(TestBackend.seekerLogin("13800000001"));
        SwitchToCompanyActivity activity = Robolectric.buildActivity(SwitchToCompanyActivity.class).setup().get();

        activity.findViewById(R.id.btn_switchToCompany).performClick();

        assertEquals(com.lorrera.recruit.view.MainActivity.class.getName(), TestBackend.nextStartedClass());
        // A non-empty recruiter token shows the account was actually logged in on the recruiter
        // side, not just sent to its screen.
        assertFalse(TextUtils.isEmpty(AppPrefs.getAccountToken()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seekerWithoutACompanyGetsTheRecruiterLogin() throws Exception {
        // This account is expected to have no company, so the recruiter side falls back to its own
        // login screen.
        LoginActivity.saveLoginData(TestBackend.seekerLogin("13900000051"));
        SwitchToCompanyActivity activity = Robolectric.buildActivity(SwitchToCompanyActivity.class).setup().get();

        activity.findViewById(R.id.btn_switchToCompany).performClick();

        assertEquals(com.lorrera.recruit.view.LoginActivity.class.getName(), TestBackend.nextStartedClass());
        // The recruiter token stays empty while the seeker token in UserPreferences is kept, so
        // the seeker session survives the failed switch.
        assertTrue(TextUtils.isEmpty(AppPrefs.getAccountToken()));
        assertFalse(TextUtils.isEmpty(UserPreferences.getTokens()));
        assertTrue(activity.isFinishing());
    }
}
