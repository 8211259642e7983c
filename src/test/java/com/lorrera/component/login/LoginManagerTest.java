package com.lorrera.component.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.lorrera.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One-key login (job 1.3): without a SIM the auth page reports no success on the main thread, so
 * its listeners fall back to the login screen; the company page's switches reach the interceptor.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void failedOneKeyLoginIsReportedAndSwitchesReachTheInterceptor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager manager = LoginManager.getInstance();
        List<Integer> codes = new ArrayList<>();
        List<Integer> clicks = new ArrayList<>();
        manager.addMainThreadResultListener((a, code, msg, host, type) -> codes.add(code));
        manager.addClickInterceptor((a, view, host, type) -> clicks.add(view.getId()));

        manager.start(activity, true, -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, codes.size());
        assertNotEquals(Integer.valueOf(1000), codes.get(0));

        LoginPageView page = manager.getPageView();
        page.switchToJobSeekerMode(activity);
        assertTrue(manager.isJobSeekerMode());
        assertEquals(View.VISIBLE, page.companyBottom.getVisibility());
        assertEquals(View.GONE, page.jobSeekerBottom.getVisibility());
        page.switchPhoneView.performClick();
        page.switchLoginTypeView.performClick();
        assertEquals(Arrays.asList(R.id.tv_switchPhone, R.id.tv_switchLoginType), clicks);
    }
}
