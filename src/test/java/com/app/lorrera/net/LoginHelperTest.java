/*
 * Exercises automatic login from a stored token. Each test logs a seeker in on the test backend to
 * get a real token, saves it as the last login token, and runs the login helper against a guide
 * activity. It then polls until the asynchronous callback fires. The first test checks that the
 * token becomes the current one and that the main screen opens. The second drains every started
 * intent to prove the main screen opens exactly once.
 */
package com.app.lorrera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.GuideActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The token kept from the last login logs the seeker in again without the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

    @Test
    public void storedTokenLogsInAgain() throws Exception {
        TestBackend.start();
        String token = TestBackend.seekerLogin("13900000041").getString("token");
        UserPreferences.setLastLoginToken(token);
        GuideActivity host = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // A boxed Boolean, so null means the callback has not fired yet; waitFor polls until it is
        // set.
        Boolean[] result = new Boolean[1];

        new LoginHelper().checkLoginState(host, ok -> result[0] = ok);

        assertTrue(TestBackend.waitFor(() -> result[0] != null));
        assertTrue(result[0]);
        assertEquals(token, UserPreferences.getTokens());
        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());
    }

    @Test
    public void autoLoginOpensTheMainScreenOnce() throws Exception {
        TestBackend.start();
        UserPreferences.setLastLoginToken(TestBackend.seekerLogin("13900000042").getString("token"));
        GuideActivity host = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Boolean[] result = new Boolean[1];

        new LoginHelper().login(host, false, ok -> result[0] = ok);

        assertTrue(TestBackend.waitFor(() -> result[0] != null));
        assertTrue(result[0]);
        int mainStarts = 0;
        // getNextStartedActivity pops one intent per call and returns null when the queue is
        // empty, so this loop consumes every recorded start and skips intents without a component.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                mainStarts++;
            }
        }
        assertEquals(1, mainStarts);
    }
}
