/*
 * Builds WelcomeActivity, takes the PrivacyDialog it shows, and expects exactly two ClickableSpan
 * links in the dialog's tips text. Each link is clicked in order. Its started intent's url must
 * end with the page name for that position, and the X5WebView activity built from the intent must
 * load that same url in its WebView.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.widget.PrivacyDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.text.Spanned;

/**
 * On the first start the privacy dialog's links open the user agreement and the privacy policy
 * from the server in the in-app web page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void dialogLinksOpenAgreementAndPolicy() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        TextView tips = dialog.findViewById(R.id.tv_privacyTips);
        // The spans are read over the whole text, and their array order is taken as agreement
        // first, then policy, matching the pages array below.
        ClickableSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);

        String[] pages = {"lorrera_protocol", "privacy_agreement"};
        for (int i = 0; i < 2; i++) {
            // onClick is called directly on the span with the tips view, as a tap on the linked
            // text would call it.
            links[i].onClick(tips);
            Intent started = TestBackend.nextStarted();
            assertTrue(started.getStringExtra("url").endsWith(pages[i]));
            X5WebView page = Robolectric.buildActivity(X5WebView.class, started).setup().get();
            assertEquals(started.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
