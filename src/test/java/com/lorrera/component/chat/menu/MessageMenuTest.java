/*
 * Checks the chat message menu's revoke entry. setUp logs in as hr1 and shows a text view that
 * serves as the menu's anchor. send posts a message to p1, and show opens the menu on that anchor
 * and returns the popup's row of entries, where index 1 is the revoke entry. A revoke result
 * reaches the menu's action listener and, through AppForegroundState, the registered chat screen.
 */
package com.lorrera.component.chat.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.component.chat.observer.AppForegroundState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest {

    /** A chat screen: shows the message row and hears of messages taken back. */
    public static class ChatScreen extends Activity implements AppForegroundState.NimObserverListener {
        /**
         * Collects the replacement notice passed with each revocation.
         */
        final List<IMMessage> notices = new ArrayList<>();
        /**
         * Holds the uuid of each revoked message, read from the notification rather than from the
         * notice.
         */
        final List<String> revokedUuids = new ArrayList<>();

        @Override
        public void onMessageRevoked(RevokeMsgNotification notification, IMMessage message) {
            revokedUuids.add(notification.getMessage().getUuid());
            notices.add(message);
        }
    }

    private ChatScreen screen;
    private View bubble;

    @Before
    public void setUp() {
        NIMClient.getService(AuthService.class).login(new LoginInfo("hr1", "token"));
        // Runs the queued login callbacks so the sends below go out as hr1.
        shadowOf(Looper.getMainLooper()).idle();
        screen = Robolectric.buildActivity(ChatScreen.class).setup().get();
        bubble = new TextView(screen);
        screen.setContentView(bubble);
    }

    private IMMessage send(String text) {
        IMMessage message = MessageBuilder.createTextMessage("p1", SessionTypeEnum.P2P, text);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private ViewGroup show(MessageMenu menu) {
        menu.show(bubble);
        // The menu is a popup window, so its entries are read from the latest popup that the
        // application shadow recorded.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void revokingOwnMessageReplacesItWithNoticeEverywhere() {
        IMMessage message = send("hello");
        // AppForegroundState is a singleton, so the screen is unregistered once the first revoke
        // has been checked.
        AppForegroundState.getInstance().register(screen);
        List<Object> results = new ArrayList<>();
        MessageMenu menu = new MessageMenu(screen, new ChatMessageWrapper<>(1, message, ""));
        // A Revoke action records its value and any other action records null, so results shows
        // what kind of outcome came back.
        menu.setOnActionListener((action, value) -> results.add(action == MessageMenu.Action.Revoke ? value : null));

        ViewGroup entries = show(menu);
        assertEquals("撤回", ((TextView) entries.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, entries.getChildAt(1).getVisibility());
        entries.getChildAt(1).performClick();
        // The revoke completes through main-thread callbacks, so the looper is idled before
        // results is read.
        shadowOf(Looper.getMainLooper()).idle();

        IMMessage notice = (IMMessage) results.get(0);
        assertEquals("你撤回了一条消息", notice.getContent());
        assertEquals("21", notice.getRemoteExtension().get("chatType"));
        assertEquals(message.getUuid(), screen.revokedUuids.get(0));
        assertEquals("你撤回了一条消息", screen.notices.get(0).getContent());
        AppForegroundState.getInstance().unregister(screen);

        // taken back once, it can't be taken back again: the failure code is reported
        results.clear();
        show(menu).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The value here is an Integer, not an IMMessage, which tells the failure apart from a
        // success.
        assertEquals(Integer.class, results.get(0).getClass());
    }

    @Test
    public void revokeIsOfferedOnlyWithinTwoMinutesOfSending() {
        // The next line backdates the sent message by 3 * 60 * 1000 = 180000 ms, so it is three
        // minutes old when the menu is built.
        IMMessage old = send("three minutes ago");
        ((com.netease.nimlib.sdk.NimStore.Message) old).time = System.currentTimeMillis() - 3 * 60 * 1000L;
        ViewGroup entries = show(new MessageMenu(screen, new ChatMessageWrapper<>(1, old, "")));
        assertEquals(View.VISIBLE, entries.getChildAt(0).getVisibility());
        // Entry 0 stays visible, while the revoke entry is hidden for the old message.
        assertEquals(View.GONE, entries.getChildAt(1).getVisibility());

        IMMessage unsent = MessageBuilder.createTextMessage("p1", SessionTypeEnum.P2P, "draft");
        entries = show(new MessageMenu(screen, new ChatMessageWrapper<>(1, unsent, "")));
        // A message that was never sent is not offered revoke either.
        assertEquals(View.GONE, entries.getChildAt(1).getVisibility());
    }
}
