/*
 * Checks when the chat contact store marks a contact's last message as read. A sent message waits
 * for a receipt, while a message the receiver has blocked, or one never sent, counts as read at
 * once. Each helper idles the main looper so the chat service's queued callbacks have run before
 * the test goes on.
 */
package com.app.lorrera.utils.chat.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatContactRelativeStoreTest {

    private static void login(String account) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, "token"));
        // Idling runs the login callbacks queued on the main thread, so the account has switched
        // before the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IMMessage send(String to) {
        IMMessage message = MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, "您好");
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void sentMessageWaitsForReceiptUnlessItCanNeverBeRead() {
        login("hr9");
        // Account hr9 blacklists p9 and then p9 logs in, so p9's message to hr9 is refused.
        NIMClient.getService(FriendService.class).addToBlackList("p9");
        login("p9");
        ChatContactRelativeStore store = new ChatContactRelativeStore();

        // hr8 has blocked no one, so the sent message stays unread until a receipt arrives.
        store.updateLastMessage("hr8", send("hr8"));
        assertFalse(store.get("hr8").isHasRead());

        // refused by the receiver's blacklist: no receipt will ever come
        store.updateLastMessage("hr9", send("hr9"));
        assertTrue(store.get("hr9").isHasRead());

        // not sent yet
        store.updateLastMessage("hr7", MessageBuilder.createTextMessage("hr7", SessionTypeEnum.P2P, "草稿"));
        assertTrue(store.get("hr7").isHasRead());
    }
}
