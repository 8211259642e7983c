/*
 * Checks, under Robolectric, that the certificate editor refuses a save without a name and stores
 * a named one on the backend. The test logs a seeker in to TestBackend and opens the editor with
 * an empty entry. It then presses save twice on the same screen, first with only the time filled
 * and then with a name added. Last, it reads the saved certificate list back from the backend.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A certificate is added to the resume from the overview's "add certificate"; a missing name is refused. */
@RunWith(RobolectricTestRunner.class)
public class ResumeCertificateActivityTest {

    @Test
    public void certificateIsSavedAndAMissingNameRefused() throws Exception {
        TestBackend.start();
        // The token is stored before the screen is built, so the screen's save request runs as
        // this seeker.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000901").getString("token"));
        // An empty "resumeCertificateData" opens a new entry, which is why the list later holds
        // exactly one certificate.
        ResumeCertificateActivity screen = Robolectric.buildActivity(ResumeCertificateActivity.class,
                new Intent().putExtra("resumeCertificateData", "")).setup().get();
        ((TextView) screen.findViewById(R.id.tv_certificateTime)).setText("2020-06");

        screen.findViewById(R.id.tv_save).performClick();
        // The refusal shows up as a ConfirmDialog, and the screen stays open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_certificateName)).setText("英语六级");
        screen.findViewById(R.id.tv_save).performClick();
        // Saving does not finish at once, so waitFor polls until the screen finishes.
        assertTrue(TestBackend.waitFor(screen::isFinishing));
        JSONArray saved = TestBackend.request("get_resume&part=certificate").getJSONObject("data").getJSONArray("certificate");
        assertEquals(1, saved.length());
        assertEquals("英语六级", saved.getJSONObject(0).getString("certificate_name"));
        // The month typed as "2020-06" comes back from the backend as "2020-06-01", with the first
        // day of the month added.
        assertEquals("2020-06-01", saved.getJSONObject(0).getString("gain_time"));
    }
}
