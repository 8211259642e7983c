/*
 * Exercises a gossip post's detail screen against TestBackend. publish logs in the given seeker,
 * leaving its token set, and returns the new post's id; open builds the detail from an intent and
 * waits until the comment count is filled in; commentLike returns the first comment row's like
 * control. Tests switch the logged-in seeker between steps, so whichever token is current decides
 * who posts, replies, likes and reads.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A post shows its comments and takes a new one, after which it is among the posts
 * the seeker joined; the author finds the reply among the replies to its posts, which open the post.
 */
@RunWith(RobolectricTestRunner.class)
public class GossipDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static String publish(String phone, String content) throws Exception {
        // The seeker's token stays in UserPreferences, so later requests in the test act as that
        // seeker until another login.
        UserPreferences.setTokens(TestBackend.seekerLogin(phone).getString("token"));
        return TestBackend.request("gossip_publish", "content", content).getJSONObject("data").getString("gossip_id");
    }

    private static GossipDetailActivity open(Intent intent) {
        GossipDetailActivity detail = Robolectric.buildActivity(GossipDetailActivity.class, intent).setup().get();
        TextView comments = detail.findViewById(R.id.tv_comment);
        // An empty count view means the detail has not loaded yet.
        assertTrue(TestBackend.waitFor(() -> comments.length() > 0));
        return detail;
    }

    @Test
    public void postShowsItsCommentsAndTakesANewOne() throws Exception {
        String id = publish("13900000066", "东湖公园的樱花开了");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GossipDetailActivity.class).putExtra("gossip_id", id);
        GossipDetailActivity detail = open(intent);
        assertEquals("东湖公园的樱花开了", ((TextView) detail.findViewById(R.id.bagua_content)).getText().toString());
        assertEquals("0", ((TextView) detail.findViewById(R.id.tv_comment)).getText().toString());

        detail.findViewById(R.id.tv_input).performClick();
        // The comment is typed into the input dialog and sent from that same dialog.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.bagua_edit)).setText("周末去看看");
        input.findViewById(R.id.send_btn).performClick();
        assertTrue(TestBackend.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast())));

        // Opening the post again reads the count from the server, which now reports the one
        // comment.
        assertEquals("1", ((TextView) open(intent).findViewById(R.id.tv_comment)).getText().toString());
        Intent joinedPage = new Intent(RuntimeEnvironment.getApplication(), GossipMyPostActivity.class).putExtra("whichPage", "myJoin");
        ListView joined = Robolectric.buildActivity(GossipMyPostActivity.class, joinedPage).setup().get().findViewById(R.id.listView);
        // The joined list must hold exactly one post beyond its header and footer rows.
        assertTrue(TestBackend.waitFor(() -> joined.getAdapter() != null
                && joined.getAdapter().getCount() == joined.getHeaderViewsCount() + joined.getFooterViewsCount() + 1));
    }

    @Test
    public void authorReadsTheRepliesToItsPost() throws Exception {
        String id = publish("13900000067", "求推荐泉州的羽毛球馆");
        // The author's token is kept so the test can switch back after another seeker replies.
        String author = UserPreferences.getTokens();
        // Publishing as the second seeker logs it in, so the reply on the next line comes from
        // that seeker.
        publish("13900000068", "随便聊聊");
        TestBackend.request("gossip_reply", "gossip_id", id, "content", "丰泽体育馆不错");
        UserPreferences.setTokens(author);
        // the feed refreshes the Find tab's badge on the main screen below it
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent feed = new Intent(RuntimeEnvironment.getApplication(), GossipMyPostActivity.class).putExtra("whichPage", "FindFragmentGossip");
        GossipMyPostActivity host = Robolectric.buildActivity(GossipMyPostActivity.class, feed).setup().get();
        // The message button on the feed opens the reply list.
        host.findViewById(R.id.bagua_message_btn).performClick();
        Intent started = TestBackend.nextStarted();
        assertEquals(GossipReplyMessageListActivity.class.getName(), started.getComponent().getClassName());
        GossipReplyMessageListActivity replies = Robolectric.buildActivity(GossipReplyMessageListActivity.class, started).setup().get();
        ListView list = replies.findViewById(R.id.listView);
        // The one reply from the other seeker gives exactly one row.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() == 1));

        // getView builds the row outside the list, and clicking it opens the replied post.
        list.getAdapter().getView(0, null, list).performClick();
        Intent post = TestBackend.nextStarted();
        assertEquals(id, post.getStringExtra("gossip_id"));
        assertEquals("1", ((TextView) open(post).findViewById(R.id.tv_comment)).getText().toString());
    }

    /** The first comment's like control of a post's detail screen, once the comments have arrived. */
    private static TextView commentLike(GossipDetailActivity detail) {
        ListView list = detail.findViewById(R.id.listView);
        // Waits for at least one comment row beyond headers and footers; the first comment sits at
        // index getHeaderViewsCount, right after the headers.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_dianZanComment);
    }

    @Test
    public void likedCommentKeepsItsLike() throws Exception {
        String id = publish("13900000772", "周末爬清源山");
        // The reply comes from the author, since publish left its token set.
        TestBackend.request("gossip_reply", "gossip_id", id, "content", "同去");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GossipDetailActivity.class).putExtra("gossip_id", id);
        TextView like = commentLike(open(intent));
        assertTrue(like.isEnabled());
        like.performClick();
        // opened again, the comment counts the like and takes no second one
        assertTrue(TestBackend.waitFor(() -> {
            TextView again = commentLike(open(intent));
            return "1".contentEquals(again.getText()) && !again.isEnabled();
        }));
    }
}
