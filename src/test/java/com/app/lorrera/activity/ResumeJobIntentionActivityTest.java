package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** F5: an intention without areas falls back to the user's own city, and code 0300 reads as the main urban area. */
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
}
