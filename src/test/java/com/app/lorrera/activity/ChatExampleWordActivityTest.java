package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * H5: the seeker's saved phrases are listed, and a tapped one goes back to the chat input.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExampleWordActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void tappedPhraseGoesBackToTheChat() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000101").getString("token"));
        TestBackend.request("add_qroud_template_msg", "content", "我对这个职位很感兴趣");
        ChatExampleWordActivity words = Robolectric.buildActivity(ChatExampleWordActivity.class).setup().get();
        ListView list = words.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

        list.getAdapter().getView(0, null, list).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(words).getResultCode());
        assertEquals("我对这个职位很感兴趣", shadowOf(words).getResultIntent().getStringExtra("message"));
        assertTrue(words.isFinishing());
    }
}
