/*
 * Shows PrivacyDialog over a bare AppCompatActivity host and checks its tips text, its two link
 * spans, its back handling and the choices it reports. The listener appends each reported Boolean
 * to a list in order, so one assertion at the end checks both buttons.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.LinkSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The splash's privacy consent: both agreements are links to their pages, back is
 * ignored, and refusing or agreeing reaches the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    @Test
    public void consentLinksBothAgreementsAndReportsTheChoice() {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Boolean> choices = new ArrayList<>();
        PrivacyDialog dialog = new PrivacyDialog(host);
        dialog.setPrivacyChoiceListener(choices::add);
        dialog.show();

        TextView tips = dialog.findViewById(R.id.tv_privacyTips);
        Spanned text = (Spanned) tips.getText();
        // getSpans gives no ordering guarantee, so the spans are sorted by start offset before
        // links[0] is taken as the first link in the text.
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        assertEquals(2, links.length);
        // Each span covers exactly the bracketed title, 《服务协议》 first and 《隐私政策》 second.
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        String[] types = {"service", "privacy"};
        for (int i = 0; i < 2; i++) {
            // Each click should start PrivacyContentActivity from the host; getNextStartedActivity
            // removes the intent it returns, so the second pass sees only the second click's
            // intent.
            links[i].onClick(tips);
            Intent page = shadowOf(host).getNextStartedActivity();
            assertEquals(PrivacyContentActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(types[i], page.getStringExtra("privacy_type"));
        }

        // Back must leave the dialog open: the user has to pick refuse or agree.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The listener gets false for refuse and true for agree, in click order, which gives the
        // list [false, true].
        dialog.findViewById(R.id.tv_refuse).performClick();
        dialog.findViewById(R.id.tv_agree).performClick();
        assertEquals(Arrays.asList(false, true), choices);
    }
}
