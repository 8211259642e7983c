/*
 * Drives the post-writing screen through Robolectric against the shared test backend. It logs a
 * seeker in and taps the title bar's right-hand button, first with an empty body and then with
 * text. It checks the refusal toast, the OK result carrying the post as JSON, and the backend's
 * feed.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An empty post is refused; a written one is published, handed back and found in the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class GossipReleaseActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void emptyPostIsRefusedAndWrittenOneIsPublished() throws Exception {
        // The token is stored before the activity is built, so the publish request goes out as
        // this logged-in seeker.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000062").getString("token"));
        GossipReleaseActivity activity = Robolectric.buildActivity(GossipReleaseActivity.class).setup().get();

        activity.findViewById(R.id.tv_titleBarRight).performClick();
        assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_gossipContent)).setText("周末一起去爬清源山");
        activity.findViewById(R.id.tv_titleBarRight).performClick();

        // Publishing runs asynchronously, so the test polls until the activity finishes rather
        // than asserting at once; waitFor's boolean result is what gets asserted.
        assertTrue(TestBackend.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The published post comes back as a JSON string in the gossip_data extra, which is parsed
        // so its content can be compared.
        JSONObject post = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("gossip_data"));
        assertEquals("周末一起去爬清源山", post.getString("content"));
        assertTrue(TestBackend.request("gossip_main").toString().contains("周末一起去爬清源山"));
    }
}
