/*
 * Checks where the Find tab's entries lead for a visitor and for a logged-in seeker. findTab
 * builds a fresh main screen, clicks the third tab and returns the view of the fragment tagged "2"
 * once it exists, and every click's target is read back from TestBackend. A second test seeds
 * another seeker's gossip post and expects red dots on the gossip, part-time and civil service
 * entries.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The find tab opens the job fairs for anyone, and the gossip and campus entries only after a
 * login.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    static View findTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab3).performClick();
        // The fragment is added asynchronously, so the lookup by tag "2", the tag the third tab's
        // fragment is found under, is polled before its view is taken.
        assertTrue(TestBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null));
        return main.getSupportFragmentManager().findFragmentByTag("2").getView();
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        // An empty token makes the session a visitor's.
        UserPreferences.setTokens("");
        View visitor = findTab();
        visitor.findViewById(R.id.tv_jobFair).performClick();
        assertEquals(JobFairActivity.class.getName(), TestBackend.nextStartedClass());
        visitor.findViewById(R.id.tv_gossip).performClick();
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedClass());
        // the web-service entries open their pages from find_home; the salary query needs a login
        Intent[] opened = new Intent[1];
        // The one-slot array lets the lambda hand the started intent out, and repeating the click
        // covers the page URL only arriving after find_home has loaded.
        assertTrue(TestBackend.waitFor(() -> visitor.findViewById(R.id.tv_skillTraining).performClick()
                && (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        Intent training = opened[0];
        assertEquals(X5WebView.class.getName(), training.getComponent().getClassName());
        // The training page opens in the web view with a URL ending in its API name.
        assertTrue(training.getStringExtra("url").endsWith("apiname=profession_training"));
        visitor.findViewById(R.id.tv_salarySearch).performClick();
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedClass());

        // A fresh main screen is built after logging in, so the tab is checked in the logged-in
        // state.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000341").getString("token"));
        View seeker = findTab();
        seeker.findViewById(R.id.tv_gossip).performClick();
        assertEquals(GossipMyPostActivity.class.getName(), TestBackend.nextStartedClass());
        seeker.findViewById(R.id.tv_graduation).performClick();
        assertEquals(SchoolRecruitActivity.class.getName(), TestBackend.nextStartedClass());
    }

    /** Another seeker's new post puts the red dot on the gossip entry; postings not yet seen, on part-time and civil service. */
    @Test
    public void anotherSeekersNewPostShowsTheGossipDot() throws Exception {
        // The post comes from a different seeker than the one who opens the tab.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000342").getString("token"));
        TestBackend.request("gossip_publish", "content", "dongjie-night-market");
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000343").getString("token"));
        View tab = findTab();
        // The gossip dot appears only after loading, so it is polled; the part-time and civil
        // service dots are then checked directly.
        assertTrue(TestBackend.waitFor(() -> tab.findViewById(R.id.view_gossipDot).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.view_partTimeWorkDot).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.view_civilServantDot).getVisibility());
    }
}
