/*
 * Logs a seeker in, creates an interview invitation through the backend, and opens the invitation
 * list to locate that invitation's row by station name. The test checks the row's status, then
 * checks that tapping the row starts the detail screen with the invitation id. It finally checks
 * that delete shrinks the list and that the backend no longer returns the invitation.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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

/**
 * The interview invitations are listed (as my center's entry opens the screen); a row opens
 * the invitation and its delete button removes it from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewNoteActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void invitationIsOpenedAndDeleted() throws Exception {
        // The token is stored before the screen is built, so the list is requested as this seeker.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000106").getString("token"));
        String inviteId = TestBackend.request("reply_invite", "companyname", "鲜果超市", "station", "理货员",
                "new_re_status", "1").getJSONObject("data").getString("invite_id");
        InterviewNoteActivity notes = Robolectric.buildActivity(InterviewNoteActivity.class).setup().get();
        ListView list = notes.findViewById(R.id.listView);
        // The adapter count includes footer rows, so at least one row beyond the footers must
        // exist before the test goes on.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount()));
        View row = null;
        // Rows are built through getView outside the ListView. If several rows match, the last one
        // wins, and if none match, row stays null and the next line fails.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if ("理货员".contentEquals(((TextView) view.findViewById(R.id.tv_stationName)).getText())) {
                row = view;
            }
        }
        assertEquals("待接受", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        row.findViewById(R.id.ll_interviewItem).performClick();
        Intent detail = TestBackend.nextStarted();
        assertEquals(InterviewNoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(inviteId, detail.getStringExtra("invite_id"));

        // The count is taken before the delete and includes footers, so a single removed row shows
        // as count - 1.
        int count = list.getAdapter().getCount();
        row.findViewById(R.id.tv_interviewDelete).performClick();
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() == count - 1));
        // Once deleted, the backend's detail response no longer carries an invite_id.
        assertFalse(TestBackend.request("get_invite_detail", "invite_id", inviteId).getJSONObject("data").has("invite_id"));
    }
}
