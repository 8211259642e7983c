package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * C2: the home list's other conditions keep what was chosen before and add a new pick.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageOtherSelectActivityTest {

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void chosenConditionsGoBackToTheHomeList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageOtherSelectActivity.class)
                .putStringArrayListExtra("selectedIndustryAndOtherData", new ArrayList<>(Arrays.asList("", "06")));
        HomePageOtherSelectActivity other = Robolectric.buildActivity(HomePageOtherSelectActivity.class, intent).setup().get();

        ((View) withText(other.getWindow().getDecorView(), "名企").getParent()).performClick();
        other.findViewById(R.id.btn_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        ArrayList<String> result = shadowOf(other).getResultIntent().getStringArrayListExtra("selectedIndustryAndOtherData");
        assertEquals("06", result.get(1));
        assertEquals("03", result.get(2));
    }
}
