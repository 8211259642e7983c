package com.app.lorrera.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * H5: the greeting settings (opened from the chat's auto-greeting entry) switch the automatic
 * greeting on, and the server keeps it for the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCommonPhrasesActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void autoGreetingIsSwitchedOnAndKept() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000109").getString("token"));
        ChatCommonPhrasesActivity settings = Robolectric.buildActivity(ChatCommonPhrasesActivity.class).setup().get();
        View loading = settings.findViewById(R.id.rl_loadingProgress);
        assertTrue(TestBackend.waitFor(() -> loading.getVisibility() == View.GONE));
        assertFalse(UserPreferences.getAutoPhrasesFlag());

        settings.findViewById(R.id.iv_switch).performClick();
        assertTrue(TestBackend.waitFor(UserPreferences::getAutoPhrasesFlag));

        UserPreferences.setAutoPhrasesFlag(false);
        Robolectric.buildActivity(ChatCommonPhrasesActivity.class).setup();
        assertTrue(TestBackend.waitFor(UserPreferences::getAutoPhrasesFlag));
    }
}
