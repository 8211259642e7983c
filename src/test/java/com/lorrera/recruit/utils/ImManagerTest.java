package com.lorrera.recruit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The recruiter's IM rules: it logs in only with the IM account saved at login, counts the unread
 * messages of a seeker until the chat is read, and a logout makes the count unknown again.
 */
@RunWith(RobolectricTestRunner.class)
public class ImManagerTest {

    @Test
    public void savedAccountLogsInAndCountsUnreadUntilRead() {
        ImManager im = ImManager.getInstance();
        im.logout();
        AppPrefs.setImUserId("");
        im.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(im.isUnreadCountReady());

        NIMClient.getService(AuthService.class).login(new LoginInfo("p_im_test", "t"));
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage("c_im_test", SessionTypeEnum.P2P, "您好，想了解这个职位"), false);
        AppPrefs.setImUserId("c_im_test");
        AppPrefs.setImUserSig("t");
        im.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(im.isUnreadCountReady());
        assertEquals(1, im.getUnreadCount());

        List<IMMessage> missing = new ArrayList<>();
        im.queryMessageByUuid("no-such-uuid", missing::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(missing.get(0));

        im.clearUnread("p_im_test");
        assertEquals(0, im.getUnreadCount());
        im.logout();
        assertFalse(im.isUnreadCountReady());
    }
}
