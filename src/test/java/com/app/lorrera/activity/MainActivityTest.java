/*
 * Checks MainActivity's own rules on a Robolectric-built activity: the message tab sending a
 * visitor to login, the badge total with its cap, the tab picked from a cached push page, and
 * recreation versus a saved state given to a fresh build. The local backend is started once for
 * the class.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.KeyValueCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen's rules: which tabs need a login, the message badge, and the page a push left.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void visitorIsSentToLoginFromTheMessageTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.rl_tab2).performClick();

        assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedClass());
        // Asserts that isLoginRequiredTab reports false after the redirect.
        assertFalse(main.isLoginRequiredTab());
    }

    @Test
    public void messageBadgeCountsChatsAndNotices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = main.findViewById(R.id.tv_messageNewMessage);

        ApiUrls.chatUnreadCount = 97;
        ApiUrls.noticeUnreadCount = 3;
        // 97 chats plus 3 notices make 100. That is over 99, so the badge reads "99+".
        main.refreshBadges(1);
        assertEquals("99+", badge.getText().toString());

        ApiUrls.chatUnreadCount = 0;
        ApiUrls.noticeUnreadCount = 0;
        // With both counts zero, updateRedDot hides the badge rather than showing "0".
        main.updateRedDot(1);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void pushPageOpensItsTab() {
        // Cached before the build, so onCreate finds the page a push left and opens its tab, index
        // 3.
        KeyValueCache.putLocation("CompanyFragment", "");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(3, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals("", KeyValueCache.getValue("9"));
    }

    @Test
    public void rotationKeepsTheScreenAndOnlyANewProcessStartsOver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);

        // recreate keeps the activity alive, while a fresh build handed the saved bundle finishes
        // and starts WelcomeActivity.
        assertFalse(controller.recreate().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup(state).get().isFinishing());
        assertEquals(WelcomeActivity.class.getName(), TestBackend.nextStartedClass());
    }
}
