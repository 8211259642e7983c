/*
 * Builds PrivacyContentActivity under Robolectric for each value of the privacy_type extra, then
 * reads the title text view and the URL the shadow WebView last loaded. The helpers run setup
 * (create, start, resume) first, so the views exist before they are read.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrera.recruit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The agreement pages of the privacy dialog and the settings: each type opens
 * its own local page under its title; an unknown type opens none.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyContentActivityTest {

    /**
     * Only the privacy_type extra is set, and the intent targets the activity class, as a real
     * launch would.
     */
    private static PrivacyContentActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyContentActivity.class)
                .putExtra("privacy_type", type);
        return Robolectric.buildActivity(PrivacyContentActivity.class, intent).setup().get();
    }

    private static String title(PrivacyContentActivity page) {
        return ((TextView) page.findViewById(R.id.tv_titleSearchMoreResume)).getText().toString();
    }

    private static String loaded(PrivacyContentActivity page) {
        // getLastLoadedUrl returns null when loadUrl was never called, which is how the unknown
        // type is detected.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void eachTypeOpensItsOwnPage() throws Exception {
        PrivacyContentActivity service = open("service");
        assertEquals("服务协议", title(service));
        assertEquals("file:///android_asset/service_agreement.htm", loaded(service));
        // Opening the asset proves the file the URL names is packaged; a missing asset throws
        // IOException and fails the test.
        service.getAssets().open("service_agreement.htm").close();

        PrivacyContentActivity privacy = open("privacy");
        assertEquals("隐私政策", title(privacy));
        assertEquals("file:///android_asset/enp_privacy_policy.htm", loaded(privacy));
        privacy.getAssets().open("enp_privacy_policy.htm").close();

        // An unknown type still builds the screen without error but loads nothing, so the last URL
        // stays null.
        assertNull(loaded(open("other")));
    }
}
