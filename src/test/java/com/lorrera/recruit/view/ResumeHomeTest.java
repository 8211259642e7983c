package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.TestBackend;
import com.lorrera.recruit.R;
import com.lorrera.recruit.view.adapater.HomePageResumeAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The Home tab: resumes recommended for the company's published positions, and their filter (jobs 3.1, 3.2). */
@RunWith(RobolectricTestRunner.class)
public class ResumeHomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void homeTabRecommendsResumesForThePublishedPositions() {
        ResumeDetailTest.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView resumes = main.findViewById(R.id.rv_resumeList);
        assertTrue(TestBackend.waitFor(() -> resumes.getAdapter() != null
                && !((HomePageResumeAdapter) resumes.getAdapter()).getData().isEmpty()));
        assertEquals("林晓", ((HomePageResumeAdapter) resumes.getAdapter()).getData().get(0).optString("user_name"));
    }

    @Test
    public void filterKeepsTheChosenAgeRangeAndLeavesUntouchedBoundsOpen() {
        HashMap<String, String> current = new HashMap<>();
        current.put("selectedAgeMin", "20");
        current.put("selectedAgeMax", "30");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendFilterActivity.class)
                .putExtra("intent_filter_condition", current);
        RecommendFilterActivity filter = Robolectric.buildActivity(RecommendFilterActivity.class, intent).setup().get();
        filter.findViewById(R.id.btn_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        @SuppressWarnings("unchecked")
        HashMap<String, String> chosen = (HashMap<String, String>) shadowOf(filter).getResultIntent().getSerializableExtra("result");
        assertEquals("20", chosen.get("selectedAgeMin"));
        assertEquals("30", chosen.get("selectedAgeMax"));
        assertEquals("", chosen.get("minSalary"));
        assertEquals("", chosen.get("maxDegree"));
        assertTrue(filter.isFinishing());
    }
}
