package com.app.lorrera.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.InterviewNoteActivity;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After an interview the seeker asks the HR for its outcome in the chat; with several
 * interviews to ask about, the invitation list opens instead.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewSignPopupTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static void submit(String invites) throws Exception {
        InterviewNoteActivity host = Robolectric.buildActivity(InterviewNoteActivity.class).setup().get();
        InterviewSignPopup popup = new InterviewSignPopup(host, new JSONArray(invites));
        popup.showPopup();
        View submit = popup.getContentView().findViewById(R.id.tv_submit);
        submit.performClick();
    }

    /** One interview asks its result in the chat (HomePageFragmentTest); several open the interview list. */
    @Test
    public void severalInterviewsOpenTheList() throws Exception {
        submit("[{\"invite_id\":\"5\",\"title\":\"店长面试\"},{\"invite_id\":\"6\",\"title\":\"收银员面试\"}]");
        assertEquals(InterviewNoteActivity.class.getName(), TestBackend.nextStartedClass());
    }
}
