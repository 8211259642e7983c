/*
 * Runs both sides of a video interview in one Robolectric process against the local test backend.
 * The recruiter module logs in through its login screen, opens a chat with a seeker's IM account
 * and taps the video interview button, which starts the HR call screen. The process then acts as
 * the seeker: the company app flag is cleared, the seeker's token is set and the IM client logs
 * in. The interview message handler, created beforehand, then opens the seeker's call screen from
 * the waiting invitation. Static state such as the call screen instance lasts across tests, so the
 * second test clears it first.
 */
package com.app.lorrera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.VideoInterviewActivity;
import com.app.lorrera.utils.UserPreferences;
import com.basic.appswitch.AppSwitchHelper;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.LoginActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

/**
 * An HR's video-interview invitation from the chat reaches the seeker over IM and opens the call
 * screen with the room the HR created; answering it joins the HR's channel.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewMessageHandlerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** The recruiter hr_demo logs in and invites 林晓 (IM id p101) from their chat about a position; returns the HR's call screen. */
    private static com.lorrera.recruit.view.VideoInterviewActivity invite() {
        // Permissions are granted before any screen is built, so the login, chat and call screens
        // run with location, camera and audio already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("intent_key_login_type", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(com.lorrera.recruit.R.id.et_userName)).setText("hr_demo");
        ((EditText) login.findViewById(com.lorrera.recruit.R.id.et_userPwd)).setText("123456");
        // The intent started after the login click is popped here, so the next nextStarted call
        // returns the call screen that the chat opens.
        login.findViewById(com.lorrera.recruit.R.id.btn_login).performClick();
        TestBackend.nextStarted();
        // The chat reads its peer and position from a string map extra: the target IM id, the
        // display name and a JSON card carrying the job id the invitation refers to.
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", "p101");
        params.put("im_targetUserName", "林晓");
        params.put("cardInfo", "{\"job_id\":\"401\"}");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("param_map", params)).setup().get();
        // Tapping the header's video interview button starts the HR call screen; its intent is
        // taken from the backend's queue and built into a running activity.
        chat.findViewById(com.lorrera.recruit.R.id.tv_headVideoInterview).performClick();
        return Robolectric.buildActivity(com.lorrera.recruit.view.VideoInterviewActivity.class, TestBackend.nextStarted()).setup().get();
    }

    @Test
    public void invitationOpensTheCallAndAnsweringJoinsTheHr() throws Exception {
        // Creating the handler before the IM login below means it already exists when the waiting
        // invitation arrives.
        InterviewMessageHandler.getInstance();
        String token = TestBackend.seekerLogin("13900000002").getString("token");
        // both sides' call screens ring with the app's ring clip
        Uri ring = Uri.parse("android.resource://com.app.lorrera/" + R.raw.phonering);
        // Robolectric's MediaPlayer shadow needs media info for each data source it is given.
        // Registering the ring clip's resource uri with a 1000 ms length and no preparation delay
        // lets both call screens play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ring), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Cleared so the check after the HR screen judges only toasts shown while that screen was
        // built.
        ShadowToast.reset();
        com.lorrera.recruit.view.VideoInterviewActivity hr = invite();
        // String.valueOf turns a missing toast into the text null, so the check also passes when
        // no toast was shown at all.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("播放异常"));

        // the seeker's phone: the job seeker side runs, logged in as 林晓
        AppSwitchHelper.getInstance().setCompanyAppRunning(false);
        UserPreferences.setTokens(token);
        NIMClient.getService(AuthService.class).login(new LoginInfo("p101", "t"));
        Intent call = TestBackend.nextStarted();
        assertEquals(VideoInterviewActivity.class.getName(), call.getComponent().getClassName());
        // The caller on the seeker's screen is the HR's IM account, not the seeker's own id.
        assertEquals("c201", call.getStringExtra("im_targetUserId"));
        ShadowToast.reset();
        VideoInterviewActivity seeker = Robolectric.buildActivity(VideoInterviewActivity.class, call).setup().get();
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("播放异常"));
        assertEquals("预计面试时间30分钟", ((TextView) seeker.findViewById(R.id.tv_interviewTime)).getText().toString());
        assertEquals("沟通职位：Android开发工程师", ((TextView) seeker.findViewById(R.id.tv_companyInterviewPosition)).getText().toString());
        ImageView receive = seeker.findViewById(R.id.iv_receive); // 接听 shows, with its art, on the first screen
        int[] at = new int[2];
        receive.getLocationInWindow(at);
        // The answer button must have its image, be shown, and end within the decor view's height,
        // so it is reachable without scrolling.
        assertTrue(receive.getDrawable() != null && receive.isShown() && at[1] + receive.getHeight() <= seeker.getWindow().getDecorView().getHeight());

        // The answer is checked on the HR screen: its waiting layer hides once the seeker joins.
        // This happens asynchronously, hence waitFor.
        receive.performClick();
        View waiting = hr.findViewById(com.lorrera.recruit.R.id.rl_waitAnswer);
        assertTrue(TestBackend.waitFor(() -> waiting.getVisibility() == View.GONE));
        assertEquals("面试时长30分钟", ((TextView) hr.findViewById(com.lorrera.recruit.R.id.tv_interviewTime)).getText().toString());
        // the HR shows as its account's contact name, in the call and in its invitation
        View tiles = seeker.findViewById(R.id.chart_content_userlist);
        // Uses a helper from another test class that collects the texts under a view, and polls
        // until the HR's contact name appears among the participant tiles.
        assertTrue(TestBackend.waitFor(() -> com.app.lorrera.activity.LoginActivityTest.texts(tiles).contains("王经理")));
        assertEquals("王经理邀请你视频面试", NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class)
                .queryRecentContact("c201", com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P).getContent());
    }

    /** The HR writes once more after inviting: the invitation, no longer the last waiting message, still opens the call. */
    @Test
    public void invitationFollowedByATextStillOpensTheCall() throws Exception {
        InterviewMessageHandler.getInstance();
        // Reset by hand because a static field outlives the activities of earlier tests in the
        // same run.
        VideoInterviewActivity.instance = null; // a call screen an earlier test left open
        String token = TestBackend.seekerLogin("13900000002").getString("token");
        invite();
        // The false argument sends this as a new message, not a resend, so a text from the HR now
        // follows the invitation.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("p101", SessionTypeEnum.P2P, "请准时参加"), false);

        AppSwitchHelper.getInstance().setCompanyAppRunning(false);
        UserPreferences.setTokens(token);
        NIMClient.getService(AuthService.class).login(new LoginInfo("p101", "t"));
        // Only the class of the started intent is checked here; the first test already covers its
        // extras.
        assertEquals(VideoInterviewActivity.class.getName(), TestBackend.nextStartedClass());
    }
}
