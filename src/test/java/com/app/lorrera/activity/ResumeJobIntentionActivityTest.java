package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** F5: the saved intention is loaded, edited and saved again; an intention without areas falls back to the user's own city, and code 0300 reads as the main urban area. */
@RunWith(RobolectricTestRunner.class)
public class ResumeJobIntentionActivityTest {

    @Test
    public void intentionWithoutAreasShowsTheUsersCity() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000902").getString("token"));
        UserPreferences.setResumeFlag(true);
        UserPreferences.setHistoryLocationCityCode("0300");
        UserPreferences.setHistoryLocationCityName("重庆");
        String expect = "{\"salary\":\"5\",\"salary_text\":\"6000-8000元\",\"callings\":[],\"areas\":[],\"jobsorts\":[{\"code\":\"0102\",\"name\":\"测试工程师\"}]}";
        ResumeJobIntentionActivity screen = Robolectric.buildActivity(ResumeJobIntentionActivity.class,
                new Intent().putExtra("ResumeJobIntentionData", expect)).setup().get();

        assertEquals("重庆-主城区", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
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
        assertTrue(TestBackend.waitFor(() -> "丰泽区".contentEquals(address.getText())));
        assertEquals("软件测试,咖啡师", ((TextView) screen.findViewById(R.id.tv_jobCategory)).getText().toString());

        ((TextView) screen.findViewById(R.id.tv_salary)).setText("8000-10000元");
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(screen::isFinishing));
        JSONObject expect = TestBackend.request("get_resume&part=expect").getJSONObject("data").getJSONObject("expect");
        assertEquals("8000-10000元", expect.getString("salary_text"));
        assertEquals("350503", expect.getJSONArray("areas").getJSONObject(0).getString("code"));
        assertEquals("咖啡师", expect.getJSONArray("jobsorts").getJSONObject(1).getString("code"));
    }
}
