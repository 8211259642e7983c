package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.date.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Basic info opens with the decoded phone, refuses an empty name and saves the edited one; the phone opens the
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
                "cur_area_text", "丰泽区", "job_state_id", "1", "job_state_text", "不在职，正在找工作-随时到岗");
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

    /** The server works out the age, degree and years of work from what the form's wheels picked; the overview shows them. */
    @Test
    public void pickedBirthdayDegreeAndWorkStartShowOnTheOverview() throws Exception {
        writeBasicInfo("13900004201", "唐诚", 28, "本科", 5);
        ResumeEditActivity overview = Robolectric.buildActivity(ResumeEditActivity.class, new Intent()).setup().get();
        TextView line = overview.findViewById(R.id.tv_userBaseInfo);
        assertTrue(TestBackend.waitFor(() -> line.getText().toString().startsWith("28·本科·5年")));
    }

    /**
     * A seeker saves each of the four job states on the basic info; the overview shows it, 不考虑换工作 without a start
     * time. On a tall screen each state is drawn whole in the picker's wheel: ink in its middle row, none at its edges.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h1400dp-xhdpi")
    public void eachJobStateIsSavedAndShownOnTheOverview() throws Exception {
        writeBasicInfo("13900004202", "周远", 30, "本科", 6);
        for (String state : new String[]{"不在职，正在找工作 / 随时到岗", "在职，打算近期换工作 / 一个月内", "在职，有更好的机会才考虑 / 一个月内", "不考虑换工作"}) {
            TextView shown = saveJobState(state.split(" / ")[0]).findViewById(R.id.tv_jobStatus);
            assertTrue(TestBackend.waitFor(() -> state.contentEquals(shown.getText())));
            WheelView wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wheelView1);
            Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
            wheel.draw(new Canvas(drawn));
            int[] row = new int[drawn.getWidth()];
            boolean inked = false;
            for (int y = drawn.getHeight() / 2 - wheel.itemHeight + 2; y < drawn.getHeight() / 2 + wheel.itemHeight - 2; y++) {
                drawn.getPixels(row, 0, row.length, 0, y, row.length, 1);
                assertEquals(state, 0, row[0] | row[row.length - 1]);
                for (int pixel : row) {
                    inked |= pixel != 0;
                }
            }
            assertTrue(state, inked);
        }
    }

    /** Opens the resume overview and its basic info, picks this job state (its first start time) and saves; returns the overview, reloading. */
    public static ResumeEditActivity saveJobState(String state) {
        ResumeEditActivity overview = Robolectric.buildActivity(ResumeEditActivity.class, new Intent()).setup().get();
        assertTrue(TestBackend.waitFor(() -> ((TextView) overview.findViewById(R.id.tv_userName)).length() > 0));
        overview.findViewById(R.id.cl_baseInfoDetail).performClick();
        Intent edit = TestBackend.nextStarted();
        ResumeBaseInfoActivity basic = Robolectric.buildActivity(ResumeBaseInfoActivity.class, edit).setup().get();
        basic.findViewById(R.id.rl_jobState).performClick();
        pick(R.id.wheelView1, state);
        basic.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(basic::isFinishing));
        shadowOf(overview).receiveResult(edit, android.app.Activity.RESULT_OK, null);
        return overview;
    }

    /**
     * A new seeker writes the basic info in the app: on an empty form the birthday row opens the birthday, degree and
     * work start wheels one after another (January of the years rolled to), then the job state; saved, the resume is
     * made and the intention screen comes next, whose intent is returned. The phone's first three digits start a number
     * of the moment, so that a test run again writes as a new seeker too.
     */
    public static Intent writeBasicInfo(String phone, String name, int age, String degree, int years) throws Exception {
        TestBackend.start();
        String fresh = phone.substring(0, 3) + String.format("%08d", System.currentTimeMillis() % 100000000L);
        UserPreferences.setTokens(TestBackend.seekerLogin(fresh).getString("token"));
        UserPreferences.setResumeFlag(false);
        ResumeBaseInfoActivity basic = Robolectric.buildActivity(ResumeBaseInfoActivity.class, new Intent()).setup().get();
        ((EditText) basic.findViewById(R.id.et_baseName)).setText(name);
        basic.findViewById(R.id.tv_sexMan).performClick();
        basic.findViewById(R.id.rl_birthday).performClick();
        int year = java.time.LocalDate.now().getYear();
        pick(R.id.wv_year, String.valueOf(year - age));
        pick(R.id.wheelView1, degree);
        pick(R.id.wv_year, String.valueOf(year - years));
        TextView address = basic.findViewById(R.id.tv_address);
        address.setText("丰泽区");
        address.setTag("350503");
        basic.findViewById(R.id.rl_jobState).performClick();
        pick(R.id.wheelView1, null);
        basic.findViewById(R.id.tv_save).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(ResumeJobIntentionActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * A new seeker's first resume written in the app: the basic info as above, then the intention with the position
     * picked in the category lists and, as the expected area, the district the seeker chose as its city.
     */
    public static void writeResume(String phone, String name, int age, String degree, int years) throws Exception {
        Intent next = writeBasicInfo(phone, name, age, degree, years);
        CityLocationActivity city = Robolectric.buildActivity(CityLocationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CityLocationActivity.class).putExtra("comeFromThatActivity", WelcomeActivity.class.getSimpleName())).setup().get();
        CategorySelectWidgetActivityTest.tapText(city.findViewById(R.id.ll_address), "渝中区");
        Robolectric.buildActivity(MainActivity.class).setup(); // where the chosen city leads
        ResumeJobIntentionActivity intention = Robolectric.buildActivity(ResumeJobIntentionActivity.class, next).setup().get();
        assertTrue(TestBackend.waitFor(() -> "渝中区".contentEquals(((TextView) intention.findViewById(R.id.tv_address)).getText())));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // only what the intention screen starts counts
        }
        intention.findViewById(R.id.tv_jobCategory).performClick();
        Intent asked = TestBackend.nextStarted();
        CategorySelectWidgetActivity jobs = CategorySelectWidgetActivityTest.pickAndroidEngineer(asked);
        jobs.findViewById(R.id.tv_titleBarRight).performClick();
        shadowOf(intention).receiveResult(asked, android.app.Activity.RESULT_OK, shadowOf(jobs).getResultIntent());
        intention.findViewById(R.id.tv_salary).performClick(); // 期望薪资 is picked from its list, which keeps its code
        Intent pay = TestBackend.nextStarted();
        CommonCodeMultiSelectActivity salaries = Robolectric.buildActivity(CommonCodeMultiSelectActivity.class, pay).setup().get();
        ResumeJobIntentionActivityTest.tapRow(salaries, "6000及以上");
        shadowOf(intention).receiveResult(pay, android.app.Activity.RESULT_OK, shadowOf(salaries).getResultIntent());
        intention.findViewById(R.id.tv_save).performClick();
        assertEquals(ResumeCreateEduActivity.class.getName(), TestBackend.nextStartedClass());
    }

    /** Rolls a wheel of the picker now shown (laid out first, as the user sees it) to the item (none: as it stands) and submits the picker. */
    public static void pick(int wheel, String item) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelView wheelView = picker.findViewById(wheel);
        for (int i = 0; item != null && i < wheelView.getAdapter().getItemsCount(); i++) {
            if (item.equals(wheelView.getAdapter().getItem(i))) {
                wheelView.setCurrentItem(i);
            }
        }
        picker.findViewById(R.id.btn_submit).performClick();
    }
}
