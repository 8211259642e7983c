package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * C2: the home list's other conditions keep what was chosen before and add a new pick; the home list
 * keeps only the jobs that meet the conditions chosen.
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

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void homeListKeepsTheJobsOfTheChosenDegreeAndFamousCompanies() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> HomePageSelectAddressActivityTest.homeJobs(root).contains("测试工程师")));
        main.findViewById(R.id.rl_recommendSelectOther).performClick();
        Intent intent = TestBackend.nextStarted();
        assertEquals(HomePageOtherSelectActivity.class.getName(), intent.getComponent().getClassName());
        HomePageOtherSelectActivity other = Robolectric.buildActivity(HomePageOtherSelectActivity.class, intent).setup().get();

        ((View) withText(other.getWindow().getDecorView(), "本科").getParent()).performClick();
        ((View) withText(other.getWindow().getDecorView(), "名企").getParent()).performClick();
        other.findViewById(R.id.btn_ok).performClick();
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(other).getResultIntent());

        // the Android job asks for 本科 at a famous company; the tester 大专, the others other degrees
        assertTrue(TestBackend.waitFor(() -> "Android开发工程师,".equals(HomePageSelectAddressActivityTest.homeJobs(root))));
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
