/*
 * Checks the not-interested dialog against the test backend. Confirming with no reason chosen does
 * nothing; confirming with reasons chosen reports the result and closes the dialog.
 */
package com.app.lorrera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Hiding a job sends the chosen reasons and tells the list whether agencies are now hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class NotInterestedDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void chosenReasonsHideTheJob() throws Exception {
        com.app.lorrera.utils.UserPreferences.setTokens(TestBackend.seekerLogin("13900000614").getString("token"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts as null so the test can tell a callback that never ran apart from a FALSE result;
        // the array lets the lambda write to it.
        Boolean[] agencyHidden = {null};
        NotInterestedDialog dialog = new NotInterestedDialog(host, "401", "互联网", "泉州海湾科技有限公司", c -> agencyHidden[0] = c);
        dialog.setIntermediaryAllowed(true);
        dialog.show();
        // getCompoundDrawables()[0] is the left drawable, so the calling option must be drawn with
        // an icon on its left.
        assertNotNull(((TextView) dialog.findViewById(R.id.tv_calling)).getCompoundDrawables()[0]);

        dialog.findViewById(R.id.tv_ok).performClick();
        // With no reason picked, OK reports nothing and the callback value stays unset.
        assertEquals(null, agencyHidden[0]);

        dialog.findViewById(R.id.tv_calling).performClick();
        dialog.findViewById(R.id.tv_intermediary).performClick();
        dialog.findViewById(R.id.tv_ok).performClick();
        // The hide request answers asynchronously, so the test waits for the callback before
        // asserting.
        TestBackend.waitFor(() -> agencyHidden[0] != null);
        assertEquals(Boolean.TRUE, agencyHidden[0]);
        assertFalse(dialog.isShowing());
    }
}
