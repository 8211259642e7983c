/*
 * Drives the greeting settings screen against the test backend. Each test logs a seeker in, stores
 * the token through UserPreferences, builds ChatCommonPhrasesActivity with Robolectric and then
 * polls TestBackend.waitFor for the results that arrive later. The first test flips the switch and
 * checks the local flag, then clears only the local flag and opens a fresh screen, which must set
 * the flag again from what the server holds. The second test adds a phrase on the server, edits it
 * through the dialog and then makes it the default.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
 * The greeting settings (opened from the chat's auto-greeting entry) switch the automatic
 * greeting on, and the server keeps it for the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCommonPhrasesActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; both tests log in against it.
        TestBackend.start();
    }

    @Test
    public void autoGreetingIsSwitchedOnAndKept() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000109").getString("token"));
        ChatCommonPhrasesActivity settings = Robolectric.buildActivity(ChatCommonPhrasesActivity.class).setup().get();
        View loading = settings.findViewById(R.id.rl_loadingProgress);
        // The loading overlay going away marks the first load as done; reading the flag before
        // that could catch it before the server's answer is applied.
        assertTrue(TestBackend.waitFor(() -> loading.getVisibility() == View.GONE));
        assertFalse(UserPreferences.getAutoPhrasesFlag());

        settings.findViewById(R.id.iv_switch).performClick();
        assertTrue(TestBackend.waitFor(UserPreferences::getAutoPhrasesFlag));

        // Only the local copy is cleared, so the second screen can turn the flag back on only from
        // the server's stored value.
        UserPreferences.setAutoPhrasesFlag(false);
        Robolectric.buildActivity(ChatCommonPhrasesActivity.class).setup();
        assertTrue(TestBackend.waitFor(UserPreferences::getAutoPhrasesFlag));
    }

    /** An edited phrase keeps its new text when it is then made the default. */
    @Test
    public void editedPhraseKeepsItsTextWhenMadeTheDefault() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000119").getString("token"));
        TestBackend.request("add_qroud_template_msg", "content", "您好");
        ChatCommonPhrasesActivity settings = Robolectric.buildActivity(ChatCommonPhrasesActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.rv_chatCommonPhrase);
        // The row's buttons are looked up only after the phrase is shown, since findViewById on
        // the list finds nothing before the adapter binds a row.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(list, "您好")));

        list.findViewById(R.id.tv_editPhrases).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_addExampleWord)).setText("您好，职位还招人吗");
        edit.findViewById(R.id.tv_sure).performClick();
        // Waiting for the dialog to close keeps the default request from racing the save of the
        // edited text.
        assertTrue(TestBackend.waitFor(() -> !edit.isShowing()));
        list.findViewById(R.id.tv_setDefault).performClick();

        // A tag of "1" on the default button is what this test takes as the row being the default.
        assertTrue(TestBackend.waitFor(() -> "1".equals(list.findViewById(R.id.tv_setDefault).getTag())));
        assertEquals("您好，职位还招人吗", ((TextView) list.findViewById(R.id.tv_phrases)).getText().toString());
    }
}
