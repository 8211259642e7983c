/*
 * Builds PushMessageActivity through create only, from an intent naming the target app, the page,
 * a url and a msg_id, then checks where it sends the user. A seeker push starts MainActivity with
 * the extras in param_map and caches the page under key "9". A recruiter push starts nothing
 * unless AppSwitchHelper reports the recruiter side running and a recruiter token is set. In that
 * case it starts an intent that resolves to the recruiter MainActivity, with the page in
 * param_map. In every case the activity finishes.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.lorrera.utils.KeyValueCache;
import com.basic.appswitch.AppSwitchHelper;
import com.lorrera.recruit.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * A push tap opens the seeker's main screen with the push's page and extras, or, while the
 * recruiter side runs, the recruiter's screen that the push names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageActivityTest {

    /**
     * All three tests send the same extras; only whichApp differs.
     */
    private static Intent push(String whichApp) {
        return new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class)
                .putExtra("whichApp", whichApp)
                .putExtra("whichPage", "MessageFragment")
                .putExtra("url", "http://127.0.0.1/notice")
                .putExtra("msg_id", "7");
    }

    @Test
    public void seekerPushOpensTheMainScreen() {
        PushMessageActivity activity = Robolectric.buildActivity(PushMessageActivity.class, push("QIU_ZHI_APP")).create().get();

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("7", ((HashMap<?, ?>) main.getSerializableExtra("param_map")).get("msg_id"));
        assertEquals("MessageFragment", KeyValueCache.getValue("9"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recruiterPushIsDroppedWhileTheSeekerSideRuns() {
        PushMessageActivity activity = Robolectric.buildActivity(PushMessageActivity.class, push("QI_YE_APP")).create().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recruiterPushOpensTheRecruiterMessagesWhileThatSideRuns() {
        // The running flag and the recruiter token are both set before create, since create is the
        // only lifecycle step these tests run.
        AppSwitchHelper.getInstance().setCompanyAppRunning(true);
        AppPrefs.setAccountToken("c-token");
        PushMessageActivity activity = Robolectric.buildActivity(PushMessageActivity.class, push("QI_YE_APP")).create().get();

        Intent main = shadowOf(activity).getNextStartedActivity();
        // The target is checked by resolving the intent through the package manager rather than by
        // reading its component.
        assertEquals(com.lorrera.recruit.view.MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        assertEquals("MessageFragment", ((HashMap<?, ?>) main.getSerializableExtra("param_map")).get("whichPage"));
        assertTrue(activity.isFinishing());
    }
}
