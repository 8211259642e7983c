/*
 * Drives the interview invitation dialog against the test backend in both of its modes, and again
 * from the home tab. Invites are created through the backend and read back, and the dialog is
 * built from that detail. Its button clicks finish asynchronously, so each check that the dialog
 * closed goes through waitFor.
 */
package com.app.lorrera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.InterviewNoteActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The invitation popup that the home page shows accepts the interview, and on the day its
 * sign-in mode signs the seeker in.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewInviteDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the test backend once for every test in the class; the invites below are created
        // through it.
        TestBackend.start();
    }

    @Test
    public void popupAcceptsTheInterviewAndSignsIn() throws Exception {
        // reply_invite creates an invite and returns its id, which the later detail requests use.
        String inviteId = TestBackend.request("reply_invite", "company_name", "鲜果超市", "station", "收银员")
                .getJSONObject("data").getString("invite_id");
        JSONObject invite = TestBackend.request("get_invite_detail", "invite_id", inviteId).getJSONObject("data");
        InterviewNoteActivity host = Robolectric.buildActivity(InterviewNoteActivity.class).setup().get();
        // The last argument false builds the plain invitation mode; true further down builds the
        // sign-in mode.
        InterviewInviteDialog popup = new InterviewInviteDialog(host, invite, false);
        popup.show();
        assertEquals("鲜果超市 邀您面试", ((TextView) popup.findViewById(R.id.tv_companyName)).getText().toString());

        popup.findViewById(R.id.tv_acceptInterview).performClick();
        assertTrue(TestBackend.waitFor(() -> !popup.isShowing()));
        // Reading the detail again shows that the accept reached the backend: its result is now
        // '1'.
        assertEquals("1", TestBackend.request("get_invite_detail", "invite_id", inviteId).getJSONObject("data").optString("result"));

        InterviewInviteDialog signIn = new InterviewInviteDialog(host, invite, true);
        signIn.show();
        signIn.findViewById(R.id.tv_showInterviewDetail).performClick();
        assertTrue(TestBackend.waitFor(() -> !signIn.isShowing()));
        // Signing in closes this dialog and opens a SignInResultDialog, which is found as the
        // latest dialog shown.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof SignInResultDialog && result.isShowing());
    }

    /** The home tab pops up the seeker's unanswered invitation; once accepted, the notice has none. */
    @Test
    public void homeTabPopsUpTheInvitation() throws Exception {
        // The home tab asks for this seeker's invitations, so a seeker token must be stored before
        // MainActivity is built.
        com.app.lorrera.utils.UserPreferences.setTokens(TestBackend.seekerLogin("13900000113").getString("token"));
        TestBackend.request("reply_invite", "company_name", "海味餐厅", "station", "厨师");
        Robolectric.buildActivity(com.app.lorrera.activity.MainActivity.class).setup();
        // A one-element array lets the lambda hand the found dialog out, since a lambda can only
        // read effectively final locals.
        Dialog[] shown = new Dialog[1];
        assertTrue(TestBackend.waitFor(() -> (shown[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof InterviewInviteDialog).findFirst().orElse(null)) != null));
        Dialog popup = shown[0];
        assertEquals("海味餐厅 邀您面试", ((TextView) popup.findViewById(R.id.tv_companyName)).getText().toString());

        popup.findViewById(R.id.tv_acceptInterview).performClick();
        assertTrue(TestBackend.waitFor(() -> !popup.isShowing()));
        assertEquals(0, TestBackend.request("invite_notice").getJSONObject("data").getJSONArray("invites").length());
    }
}
