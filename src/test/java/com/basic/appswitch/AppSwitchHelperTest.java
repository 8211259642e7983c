/*
 * Checks that the recruiter-side flag survives a fresh init and is kept in shared preferences.
 * Also checks that asking for the company app without a provider throws IllegalStateException.
 */
package com.basic.appswitch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSwitchHelperTest {

    @Test
    public void keepsRecruiterRoleAcrossRestartAndRefusesMissingProvider() {
        Context app = RuntimeEnvironment.getApplication();
        AppSwitchHelper helper = AppSwitchHelper.getInstance();
        helper.init(app, null, null);
        try {
            helper.getCompanyApp();
            fail("a missing provider must be refused");
        } catch (IllegalStateException expected) {
        }

        helper.setCompanyAppRunning(true);
        // Calling init again stands for an app restart; the flag set before it must still read
        // true.
        helper.init(app, null, null);
        assertTrue(helper.isCompanyAppRunning());

        // commit writes synchronously, so the next init already sees the cleared preferences and
        // the flag falls back to false.
        app.getSharedPreferences("sp_switch_app_helper", Context.MODE_PRIVATE).edit().clear().commit();
        helper.init(app, null, null);
        assertFalse(helper.isCompanyAppRunning());
    }
}
