/*
 * Starts one-key login with no SIM and checks that its failure code reaches the main-thread
 * listeners only after the main looper runs. It then switches the auth page between company and
 * seeker modes.
 */
package com.lorrera.component.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * One-key login: without a SIM the auth page reports no success on the main thread, so
 * its listeners fall back to the login screen; the company page shows its own login choices.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void failedOneKeyLoginIsReportedOnTheMainThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager manager = LoginManager.getInstance();
        List<Integer> codes = new ArrayList<>();
        manager.addMainThreadResultListener((a, code, msg, host, type) -> codes.add(code));

        manager.start(activity, true, -1);
        // Right after start no result has arrived, because the failure is posted to the main
        // looper rather than reported inline.
        assertEquals(0, codes.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, codes.size());
        assertNotEquals(Integer.valueOf(1000), codes.get(0));

        LoginPageView page = manager.getPageView();
        // switchToCompanyMode changes the manager's mode and the page's title and bottom sections
        // together.
        page.switchToCompanyMode(activity);
        assertTrue(manager.isCompanyMode());
        assertEquals("企业登录", page.titleView.getText().toString());
        assertEquals(View.VISIBLE, page.companyBottom.getVisibility());
        assertEquals(View.GONE, page.jobSeekerBottom.getVisibility());
        page.switchToJobSeekerMode(activity);
        // Switching back hides the company section again.
        assertEquals(View.GONE, page.companyBottom.getVisibility());
    }
}
