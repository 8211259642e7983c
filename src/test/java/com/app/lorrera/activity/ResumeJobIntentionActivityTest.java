/*
 * Checks the job-intention editor: how it fills its fields, how it edits areas through nested
 * pickers, and how it saves. The first test passes an intention with no areas and stored location
 * preferences, and expects the city to be used. The second test seeds an expectation on the
 * backend, loads it, changes the salary and adds a district. To add the district it builds each
 * CommonCodeMultiSelectActivity level from the intent the level above started. It then passes
 * results back up by hand and finally checks the backend and the resume overview. tapRow clicks a
 * picker row by its text.
 */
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
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The saved intention is loaded, edited (a district picked in 重庆市) and saved again; an intention without areas falls back to the user's own city, and code 0300 reads as the main urban area. */
@RunWith(RobolectricTestRunner.class)
public class ResumeJobIntentionActivityTest {

    @Test
    public void intentionWithoutAreasShowsTheUsersCity() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000902").getString("token"));
        UserPreferences.setResumeFlag(true);
        // The stored city code and name are what the screen must fall back to when the intention
        // lists no areas.
        UserPreferences.setHistoryLocationCityCode("0300");
        UserPreferences.setHistoryLocationCityName("重庆");
        String expect = "{\"salary\":\"5\",\"salary_text\":\"6000-8000元\",\"callings\":[],\"areas\":[],\"jobsorts\":[{\"code\":\"0102\",\"name\":\"测试工程师\"}]}";
        ResumeJobIntentionActivity screen = Robolectric.buildActivity(ResumeJobIntentionActivity.class,
                new Intent().putExtra("ResumeJobIntentionData", expect)).setup().get();

        // The name "重庆" with code "0300" is shown with the "-主城区" suffix.
        assertEquals("重庆-主城区", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
        // Here the job name comes from the passed JSON, not from a lookup of code 0102.
        assertEquals("测试工程师", ((TextView) screen.findViewById(R.id.tv_jobCategory)).getText().toString());
    }

    @Test
    public void intentionIsLoadedEditedAndSaved() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000915").getString("token"));
        UserPreferences.setResumeFlag(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.request("save_resume", "part", "expect", "area_ids", "350503", "salary", "5", "salary_text", "6000-8000元",
                "jobsort_ids", "0102,咖啡师"); // a keyword of one's own goes as its name where a code goes
        ResumeJobIntentionActivity screen = Robolectric.buildActivity(ResumeJobIntentionActivity.class, new Intent()).setup().get();
        TextView address = screen.findViewById(R.id.tv_address);
        // The expectation loads after a delay. The seeded area 350503 must be shown as 丰泽区.
        assertTrue(TestBackend.waitFor(() -> "丰泽区".contentEquals(address.getText())));
        // Loaded from the backend, code 0102 is shown as 软件测试, and the custom keyword 咖啡师 is shown
        // as it is, joined by a comma.
        assertEquals("软件测试,咖啡师", ((TextView) screen.findViewById(R.id.tv_jobCategory)).getText().toString());
        int[] rows = {R.id.tv_jobCategory, R.id.tv_industryCategory, R.id.tv_address, R.id.tv_salary}; // each value beside its caption
        // Each value view's parent must also hold its caption, taken from the caption array at the
        // same index.
        for (int i = 0; i < rows.length; i++) assertTrue(JobListActivityTest.shows((View) screen.findViewById(rows[i]).getParent(), new String[]{"期望职位", "期望行业", "期望地区", "期望薪资"}[i]));

        ((TextView) screen.findViewById(R.id.tv_salary)).setText("8000-10000元");
        // 期望地区: 重庆市 opens into its districts, and one ticked there joins the areas
        screen.findViewById(R.id.tv_address).performClick();
        // The address row starts the picker for a result. Its requestCode is kept for handing the
        // result back.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        CommonCodeMultiSelectActivity cities = Robolectric.buildActivity(CommonCodeMultiSelectActivity.class, asked.intent).setup().get();
        // Tapping 重庆市 starts a further picker level for its districts, rather than ticking the
        // city.
        ShadowActivity.IntentForResult down = tapRow(cities, "重庆市");
        CommonCodeMultiSelectActivity districts = Robolectric.buildActivity(CommonCodeMultiSelectActivity.class, down.intent).setup().get();
        tapRow(districts, "南岸区");
        // tv_titleBarRight confirms the district selection and sets the picker's result intent.
        districts.findViewById(R.id.tv_titleBarRight).performClick();
        // each level hands the selection to the one that opened it (a shared request map would take the last)
        shadowOf(cities).callOnActivityResult(down.requestCode, Activity.RESULT_OK, shadowOf(districts).getResultIntent());
        shadowOf(screen).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        // The new district is added after the area already loaded, joined with "+".
        assertEquals("丰泽区+南岸区", address.getText().toString());
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(screen::isFinishing));
        JSONObject expect = TestBackend.request("get_resume&part=expect").getJSONObject("data").getJSONObject("expect");
        assertEquals("8000-10000元", expect.getString("salary_text"));
        // The loaded area stays first in the saved list.
        assertEquals("350503", expect.getJSONArray("areas").getJSONObject(0).getString("code"));
        // The custom keyword is saved with its name as its code, second after 0102.
        assertEquals("咖啡师", expect.getJSONArray("jobsorts").getJSONObject(1).getString("code"));
        ResumeEditActivity resume = Robolectric.buildActivity(ResumeEditActivity.class, new Intent()).setup().get();
        // A fresh overview must show the same joined areas once it has loaded.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(resume.getWindow().getDecorView(), "丰泽区+南岸区")));
    }

    /** Taps the picker's row of that name once it shows; returns what the tap starts (a level down), if anything. */
    static ShadowActivity.IntentForResult tapRow(CommonCodeMultiSelectActivity picker, String name) {
        // ll_addDataLayout holds one row per entry. Each row's tv_value is its name.
        ViewGroup rows = picker.findViewById(R.id.ll_addDataLayout);
        // Rows appear after a delay, so the helper waits until the name shows.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(rows, name)));
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row whose text matches exactly is clicked, so a repeated name would be tapped
            // more than once.
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_value)).getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        // Returns the next start-for-result recorded on the picker, or null when the tap started
        // nothing.
        return shadowOf(picker).getNextStartedActivityForResult();
    }
}
