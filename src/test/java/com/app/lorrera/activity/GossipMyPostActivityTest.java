/*
 * Opens GossipMyPostActivity in three modes chosen by the whichPage extra: the Find tab feed, the
 * member's own posts and the posts it joined. Each test logs in its own seeker, seeds posts or
 * replies through TestBackend, builds the page and acts on the first data row at
 * getHeaderViewsCount. Outcomes are checked against gossip_detail and my_join_gossip on the
 * backend, while shown tells whether a control is really visible by climbing its parents.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The gossip feed that the Find tab opens asks a visitor to log in and shows a member the posts;
 * a member likes and deletes its own post, and leaves a post it joined (the post stays).
 */
@RunWith(RobolectricTestRunner.class)
public class GossipMyPostActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static GossipMyPostActivity openFeed() {
        // With no argument the page opens in the Find tab feed mode.
        return openFeed("FindFragmentGossip");
    }

    private static GossipMyPostActivity openFeed(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GossipMyPostActivity.class)
                .putExtra("whichPage", page);
        return Robolectric.buildActivity(GossipMyPostActivity.class, intent).setup().get();
    }

    @Test
    public void visitorIsAskedToLogIn() {
        UserPreferences.setTokens("");
        GossipMyPostActivity activity = openFeed();

        // With an empty token the page shows its not-logged-in block.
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

        // Polls until the adapter exists and holds more rows than its headers and footers, meaning
        // at least one post.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // 删除 is offered under the member's own posts only, not in the feed
        assertFalse(shown(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.bagua_delete_div));
    }

    /** Whether the row's view and each parent up to the row are visible. */
    private static boolean shown(View row, int id) {
        // The id must be found inside the row; the climb goes up while each view is VISIBLE and
        // reaches the row only when none on the path is hidden, otherwise stopping at the first
        // hidden one.
        View view = row.findViewById(id);
        while (view != row && view.getVisibility() == View.VISIBLE) {
            view = (View) view.getParent();
        }
        return view == row;
    }

    @Test
    public void memberLikesAndDeletesItsPost() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000069").getString("token"));
        String id = TestBackend.request("gossip_publish", "content", "开元寺的银杏黄了").getJSONObject("data").getString("gossip_id");
        ListView list = openFeed("myPost").findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);

        // In the own-posts mode the delete control is shown, unlike in the feed.
        assertTrue(shown(row, R.id.bagua_delete_div));
        row.findViewById(R.id.bagua_dianzan1_div).performClick();
        // The backend's goods field for the post must read "1" after the one click.
        assertTrue(TestBackend.waitFor(() -> "1".equals(detail(id).optString("goods"))));

        // Deletion asks for confirmation in a dialog; after the toast, the detail request must
        // report success false because the post is gone.
        row.findViewById(R.id.bagua_delete_div).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(TestBackend.request("gossip_detail", "gossip_id", id).getBoolean("success"));
    }

    @Test
    public void memberLeavesAPostItJoined() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000074").getString("token"));
        String id = TestBackend.request("gossip_publish", "content", "东湖公园的荷花开了").getJSONObject("data").getString("gossip_id");
        // Replying to its own post makes the seeker a participant, so the post appears in the
        // joined list.
        TestBackend.request("gossip_reply", "gossip_id", id, "content", "周末去看看");
        ListView list = openFeed("myJoin").findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));

        // In the joined mode the same delete control leaves the post rather than deleting it.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.bagua_delete_div).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // Afterwards the joined list on the backend is empty, while the post's detail still
        // succeeds.
        assertEquals(0, TestBackend.request("my_join_gossip").getJSONObject("data").getJSONArray("data").length());
        assertTrue(TestBackend.request("gossip_detail", "gossip_id", id).getBoolean("success"));
    }

    /**
     * Wraps the checked exception so the helper can be called inside a waitFor lambda.
     */
    private static JSONObject detail(String id) {
        try {
            return TestBackend.request("gossip_detail", "gossip_id", id).getJSONObject("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
