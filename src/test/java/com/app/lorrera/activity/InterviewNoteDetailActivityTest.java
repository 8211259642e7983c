/*
 * Creates an invitation through the backend with no login, opens its detail screen by id, and
 * waits for the address to appear as the sign that loading has finished. The test accepts the
 * invitation from the screen, then checks three things: the reply buttons are hidden, the screen's
 * result is RESULT_OK, and the backend now stores result "1" for that invitation.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * An invitation opened by its id shows its details and, while unanswered, is accepted
 * from the screen; the answer is kept by the server and the buttons go.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewNoteDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void unansweredInvitationIsAccepted() throws Exception {
        String inviteId = TestBackend.request("reply_invite", "company_name", "鲜果超市", "station", "店长",
                "audition_address", "人民路8号").getJSONObject("data").getString("invite_id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterviewNoteDetailActivity.class).putExtra("invite_id", inviteId);
        InterviewNoteDetailActivity detail = Robolectric.buildActivity(InterviewNoteDetailActivity.class, intent).setup().get();
        TextView address = detail.findViewById(R.id.tv_interviewAddress);
        // The address is set only once the detail response arrives, so this wait also guarantees
        // that the reply area's visibility has been decided.
        assertTrue(TestBackend.waitFor(() -> "人民路8号".contentEquals(address.getText())));
        View reply = detail.findViewById(R.id.ll_interviewReply);
        assertEquals(View.VISIBLE, reply.getVisibility());

        detail.findViewById(R.id.btn_acceptInterview).performClick();

        // The reply area hides only after the answer has been handled, which is why the test waits
        // rather than checking right after the click.
        assertTrue(TestBackend.waitFor(() -> reply.getVisibility() == View.GONE));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Reads the stored answer back from the backend rather than from the screen.
        assertEquals("1", TestBackend.request("get_invite_detail", "invite_id", inviteId).getJSONObject("data").optString("result"));
    }
}
