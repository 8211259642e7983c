package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * F4: basic info opens with the decoded phone, refuses an empty name and saves the edited one; the phone opens the
 * binding screen, which takes the new phone only with the code sent to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeBaseInfoActivityTest {

    @Test
    public void basicInfoRefusesAnEmptyNameAndSavesTheNewOne() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000906").getString("token"));
        UserPreferences.setResumeFlag(true);
        TestBackend.request("save_resume", "part", "basic", "user_name", "陈明", "sex", "1", "birthday2", "1996-05-01",
                "start_work", "2018-07-01", "degree_id", "3", "degree_text", "本科", "cur_area_id", "0501",
                "cur_area_text", "丰泽区", "job_state_id", "1", "job_state_text", "离职-随时到岗");
        JSONObject basic = TestBackend.request("get_resume&part=basic").getJSONObject("data").getJSONObject("basic");
        ResumeBaseInfoActivity screen = Robolectric.buildActivity(ResumeBaseInfoActivity.class,
                new Intent().putExtra("ResumeBaseInfoData", basic.toString())).setup().get();
        assertEquals("13900000906", ((TextView) screen.findViewById(R.id.tv_phoneNumber)).getText().toString());

        EditText name = screen.findViewById(R.id.et_baseName);
        name.setText("");
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(screen.isFinishing());

        name.setText("陈明远");
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(screen::isFinishing));
        assertEquals("陈明远", TestBackend.request("get_resume&part=basic").getJSONObject("data")
                .getJSONObject("basic").getString("user_name"));
    }

    @Test
    public void phoneIsReboundOnlyWithItsSmsCode() throws Exception {
        BackendServer server = TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000918").getString("token"));
        ResumeBaseInfoActivity basic = Robolectric.buildActivity(ResumeBaseInfoActivity.class, new Intent()).setup().get();
        basic.findViewById(R.id.rl_phoneNumber).performClick();
        Intent bindIntent = TestBackend.nextStarted();
        EditBindTelephoneActivity bind = Robolectric.buildActivity(EditBindTelephoneActivity.class, bindIntent).setup().get();
        ((EditText) bind.findViewById(R.id.phone_number)).setText("13900000919");
        bind.findViewById(R.id.code_btn).performClick();
        assertTrue(TestBackend.waitFor(() -> server.smsCode("13900000919") != null));

        EditText code = bind.findViewById(R.id.code_text);
        code.setText(server.smsCode("13900000919") + "1");
        bind.findViewById(R.id.tv_titleBarRight).performClick();
        assertTrue(TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(bind.isFinishing());

        code.setText(server.smsCode("13900000919"));
        bind.findViewById(R.id.tv_titleBarRight).performClick();
        assertTrue(TestBackend.waitFor(bind::isFinishing));
        assertEquals("13900000919", shadowOf(bind).getResultIntent().getStringExtra("data"));
        assertEquals("13900000919", TestBackend.request("getuser").getJSONObject("data").getString("mobile_phone"));
    }
}
