package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * K1: the gossip feed that the Find tab opens asks a visitor to log in and shows a member the posts.
 */
@RunWith(RobolectricTestRunner.class)
public class GossipMyPostActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static GossipMyPostActivity openFeed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GossipMyPostActivity.class)
                .putExtra("whichPage", "FindFragmentGossip");
        return Robolectric.buildActivity(GossipMyPostActivity.class, intent).setup().get();
    }

    @Test
    public void visitorIsAskedToLogIn() {
        UserPreferences.setTokens("");
        GossipMyPostActivity activity = openFeed();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.nologin_div).getVisibility());
    }

    @Test
    public void memberSeesThePosts() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000063").getString("token"));
        TestBackend.request("gossip_publish", "content", "清源山的日出");
        // the feed refreshes the Find tab's badge on the main screen below it
        Robolectric.buildActivity(MainActivity.class).setup();
        GossipMyPostActivity activity = openFeed();
        ListView list = activity.findViewById(R.id.listView);

        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
    }
}
