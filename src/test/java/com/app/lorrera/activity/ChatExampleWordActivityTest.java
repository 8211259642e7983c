/*
 * Covers the chat's phrase screen from end to end. A seeker's chat is opened, its add-phrase
 * button starts ChatExampleWordActivity, and the captured Intent is used to build that screen, so
 * the screen gets the chat's extras. A phrase typed into the add dialog is checked in the list and
 * then read back from the server through get_qroud_template_msg. Tapping the row must finish the
 * screen with RESULT_OK and the phrase in the "message" extra. The second test builds the screen
 * directly and saves a phrase that holds & and #.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A phrase added from the chat is kept whole, as typed, and a tapped one goes back to the chat
 * input.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExampleWordActivityTest {

    /**
     * Mixes Chinese, spaces, digits and Latin letters, so any trimming or splitting of the text
     * shows up as a mismatch.
     */
    private static final String PHRASE = "我们公司在 7 号码头，Pier 7";

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void addedPhraseIsKeptWholeAndGoesBackToTheChat() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000101").getString("token"));
        ChatActivity chat = ChatActivityTest.openChat("p_words_1", "hr_words_1", "");
        chat.findViewById(R.id.tv_addCommonWord).performClick();
        // getNextStartedActivity returns the Intent the chat fired, so the phrase screen is built
        // exactly as the chat started it.
        Intent opened = shadowOf(chat).getNextStartedActivity();
        ChatExampleWordActivity words = Robolectric.buildActivity(ChatExampleWordActivity.class, opened).setup().get();
        ListView list = words.findViewById(R.id.listView);
        // The empty-list text shows that the first load has finished before the add, so the later
        // count of 1 is the new phrase alone.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(words.getWindow().getDecorView(), "暂无数据")));
        words.findViewById(R.id.tv_titleBarRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_addExampleWord)).setText(PHRASE);
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() == 1));
        // Read from the server rather than the list, so a phrase changed on its way to the server
        // fails here.
        assertEquals(PHRASE, TestBackend.request("get_qroud_template_msg").getJSONArray("data").getJSONObject(0).getString("content"));

        // getView builds the row outside the list's own item handling, so the assertions below
        // hold only if the adapter puts a click listener on the row itself.
        list.getAdapter().getView(0, null, list).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(words).getResultCode());
        assertEquals(PHRASE, shadowOf(words).getResultIntent().getStringExtra("message"));
        assertTrue(words.isFinishing());
    }

    /** A phrase with an ampersand and a hash sign reaches the server whole. */
    @Test
    public void phraseWithAmpersandIsKeptWhole() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000118").getString("token"));
        ChatExampleWordActivity words = Robolectric.buildActivity(ChatExampleWordActivity.class).setup().get();
        words.findViewById(R.id.tv_titleBarRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_addExampleWord)).setText("五险一金&双休 #急招");
        dialog.findViewById(R.id.tv_sure).performClick();
        // A closed dialog is taken as the save being done before the server is queried.
        assertTrue(TestBackend.waitFor(() -> !dialog.isShowing()));
        assertEquals("五险一金&双休 #急招", TestBackend.request("get_qroud_template_msg").getJSONArray("data").getJSONObject(0).getString("content"));
    }
}
