package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** F1: the online resume starts at basic info, whose first save creates the resume and goes on to the job intention. */
@RunWith(RobolectricTestRunner.class)
public class CreateResumeActivityTest {

    @Test
    public void onlineResumeGoesFromBasicInfoToTheJobIntention() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000912").getString("token"));
        UserPreferences.setResumeFlag(false);
        CreateResumeActivity start = Robolectric.buildActivity(CreateResumeActivity.class).setup().get();
        start.findViewById(R.id.cl_onlineLayout).performClick();
        Intent basicIntent = TestBackend.nextStarted();
        assertEquals(ResumeBaseInfoActivity.class.getName(), basicIntent.getComponent().getClassName());

        ResumeBaseInfoActivity basic = Robolectric.buildActivity(ResumeBaseInfoActivity.class, basicIntent).setup().get();
        ((EditText) basic.findViewById(R.id.et_baseName)).setText("许晴");
        basic.findViewById(R.id.tv_sexWoman).performClick();
        ((TextView) basic.findViewById(R.id.tv_birthday)).setText("1998-04-12");
        TextView degree = basic.findViewById(R.id.tv_maxEdu);
        degree.setText("本科");
        degree.setTag("3");
        ((TextView) basic.findViewById(R.id.tv_startWorkTime)).setText("2020-07");
        ((TextView) basic.findViewById(R.id.tv_address)).setText("丰泽区");
        ((TextView) basic.findViewById(R.id.tv_jobState)).setText("离职-随时到岗");
        basic.findViewById(R.id.tv_save).performClick();

        Intent next = TestBackend.nextStarted();
        assertEquals(ResumeJobIntentionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("createResumeFlag"));
        assertTrue(UserPreferences.getResumeFlag());
        assertEquals("许晴", TestBackend.request("get_resume&part=basic").getJSONObject("data")
                .getJSONObject("basic").getString("user_name"));
    }
}
