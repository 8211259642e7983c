/*
 * Builds the guide screen, taps one of its two role buttons, and reads the next started activity
 * from the test backend. A seeker without a token goes to login, with the guide flag set and the
 * company app not marked running. A seeker with a stored token goes to the main screen. The boss
 * button marks the company app running and opens the recruiter login; in these last two cases the
 * guide closes.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.basic.appswitch.AppSwitchHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-run guide leads the job seeker to login and the boss to the recruiter side.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void jobSeekerWithoutLoginGetsTheLoginScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_jobSeeker).performClick();

        assertTrue(UserPreferences.getGuideFlag());
        assertFalse(AppSwitchHelper.getInstance().isCompanyAppRunning());
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedClass());
    }

    @Test
    public void loggedInJobSeekerGoesStraightToTheMainScreen() {
        // A placeholder token is enough for this branch; no backend login is made.
        UserPreferences.setTokens("p-token");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_jobSeeker).performClick();

        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void bossGetsTheRecruiterLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_boss).performClick();

        assertTrue(AppSwitchHelper.getInstance().isCompanyAppRunning());
        // The recruiter side has its own LoginActivity in another package, so the fully qualified
        // name tells the two apart.
        assertEquals(com.lorrera.recruit.view.LoginActivity.class.getName(), TestBackend.nextStartedClass());
        assertTrue(guide.isFinishing());
    }
}
