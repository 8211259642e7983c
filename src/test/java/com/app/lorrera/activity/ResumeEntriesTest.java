/*
 * Opens the main screen as a logged-in seeker, switches to the personal tab and checks that each
 * resume entry on that tab starts its own screen. Screens started during start-up are drained
 * first. After that, each click can be matched to the next started activity in turn.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the start: the my-center tab of a seeker without a resume opens the resume screens. */
@RunWith(RobolectricTestRunner.class)
public class ResumeEntriesTest {

    @Test
    public void myTabOpensTheResumeScreens() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000921").getString("token"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab5).performClick();
        // The tab's fragment is added under tag "4" after a delay, so the test waits for it before
        // taking its view.
        assertTrue(TestBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("4") != null));
        View root = main.getSupportFragmentManager().findFragmentByTag("4").getView();
        // The empty loop only takes every start-up launch off the queue, so the first check below
        // does not see one of them.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens the start itself opened
        }
        // The two arrays run in parallel: the view at each index must start the screen class at
        // the same index.
        int[] entries = {R.id.cl_userInfo, R.id.tv_uploadEnclosure, R.id.tv_previewResume, R.id.tv_resumeRank,
                R.id.tv_uploadPersonPhoto, R.id.tv_shortVideo};
        Class<?>[] screens = {CreateResumeActivity.class, CreateEnclosureResumeActivity.class, ResumePreviewActivity.class,
                ResumeRankActivity.class, UploadAlbumActivity.class, ShortVideoDemoActivity.class};
        for (int i = 0; i < entries.length; i++) {
            root.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), TestBackend.nextStartedClass());
        }
    }
}
