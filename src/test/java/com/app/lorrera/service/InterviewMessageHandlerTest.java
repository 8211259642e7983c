package com.app.lorrera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.VideoInterviewActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * I4: an HR's video-interview invitation arriving over IM opens the interview call screen for
 * that HR.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewMessageHandlerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static void receive(String hr, String seeker, String text) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(hr, "t"));
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(seeker, SessionTypeEnum.P2P, text), false);
        NIMClient.getService(AuthService.class).login(new LoginInfo(seeker, "t"));
    }

    @Test
    public void invitationOpensTheCallScreen() {
        InterviewMessageHandler.getInstance();

        receive("hr_video_1", "p_video_1", "王经理邀请你视频面试");
        Intent call = TestBackend.nextStarted();
        assertTrue(call != null);
        assertEquals(VideoInterviewActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("hr_video_1", call.getStringExtra("im_targetUserId"));
    }
}
