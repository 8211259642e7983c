/*
 * Walks the online resume through its first steps on the real screens, each built from the intent
 * the previous one started, and checks what was stored by reading get_resume back from
 * TestBackend. The first test fills basic info, expects the first save to set the resume flag and
 * pass createResumeFlag on, picks a located district through the city screen, then saves a job
 * intention whose category asks for a height. The second test seeds work data on the backend and
 * follows the last save to the overview and its dialog.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The online resume starts at basic info, whose first save creates the resume and goes on to the job intention
 * and then to education; the work step lists the saved work and finishes on the overview with its success prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateResumeActivityTest {

    @Test
    public void onlineResumeGoesFromBasicInfoToTheJobIntention() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000912").getString("token"));
        // The flag is cleared first, so its value after saving shows that the save itself set it.
        UserPreferences.setResumeFlag(false);
        CreateResumeActivity start = Robolectric.buildActivity(CreateResumeActivity.class).setup().get();
        start.findViewById(R.id.cl_onlineLayout).performClick();
        Intent basicIntent = TestBackend.nextStarted();
        assertEquals(ResumeBaseInfoActivity.class.getName(), basicIntent.getComponent().getClassName());

        ResumeBaseInfoActivity basic = Robolectric.buildActivity(ResumeBaseInfoActivity.class, basicIntent).setup().get();
        ((EditText) basic.findViewById(R.id.et_baseName)).setText("许晴");
        // Before a sex is chosen the male option shows the grey unselected color; the test then
        // picks the female one.
        assertEquals(basic.getColor(R.color.color_aaaaaa), ((TextView) basic.findViewById(R.id.tv_sexMan)).getCurrentTextColor());
        basic.findViewById(R.id.tv_sexWoman).performClick();
        ((TextView) basic.findViewById(R.id.tv_birthday)).setText("1998-04-12");
        // The degree is set on the view directly, with its code in the tag beside the shown label,
        // which skips the picker dialog.
        TextView degree = basic.findViewById(R.id.tv_maxEdu);
        degree.setText("本科");
        degree.setTag("3");
        ((TextView) basic.findViewById(R.id.tv_startWorkTime)).setText("2020-07");
        ((TextView) basic.findViewById(R.id.tv_address)).setText("丰泽区");
        ((TextView) basic.findViewById(R.id.tv_jobState)).setText("不在职，正在找工作-随时到岗");
        basic.findViewById(R.id.tv_save).performClick();

        Intent next = TestBackend.nextStarted();
        assertEquals(ResumeJobIntentionActivity.class.getName(), next.getComponent().getClassName());
        // The save must pass createResumeFlag "1" on to the intention screen as a string extra.
        assertEquals("1", next.getStringExtra("createResumeFlag"));
        assertTrue(UserPreferences.getResumeFlag());
        // Reads the basic part back from the backend to confirm that the typed name was stored.
        assertEquals("许晴", TestBackend.request("get_resume&part=basic").getJSONObject("data")
                .getJSONObject("basic").getString("user_name"));

        // on the way in, the located district (解放碑, in 渝中区) is kept as the user's city
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location permissions are granted first so the city screen can locate the device; it is
        // opened as if it came from the welcome screen through comeFromThatActivity.
        CityLocationActivity city = Robolectric.buildActivity(CityLocationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CityLocationActivity.class).putExtra("comeFromThatActivity", WelcomeActivity.class.getSimpleName())).setup().get();
        TextView located = city.findViewById(R.id.btn_reLocation);
        // The located district arrives asynchronously, so the test waits for it on the relocation
        // button before clicking to keep it.
        assertTrue(TestBackend.waitFor(() -> "渝中区".contentEquals(located.getText())));
        located.performClick();
        // The main screen built here starts screens of its own, which the drain loop further down
        // discards.
        Robolectric.buildActivity(MainActivity.class).setup();
        ResumeJobIntentionActivity intention = Robolectric.buildActivity(ResumeJobIntentionActivity.class, next).setup().get();
        // Industry reads 不限 once the intention data has loaded, so waiting for it shows the screen
        // is ready.
        assertTrue(TestBackend.waitFor(() -> "不限".contentEquals(((TextView) intention.findViewById(R.id.tv_industryCategory)).getText())));
        assertFalse(intention.findViewById(R.id.ll_height).isShown()); // until a category asks for the height
        intention.findViewById(R.id.tv_jobCategory).performClick();
        Intent asked = TestBackend.nextStarted();
        // The category picker is driven on its own screen (one tap in the first column, one in the
        // third, then the title-bar confirm), and its result intent is handed back to the
        // intention screen as the answer to the intent that opened it.
        CategorySelectWidgetActivity jobs = Robolectric.buildActivity(CategorySelectWidgetActivity.class, asked).setup().get();
        CategorySelectWidgetActivityTest.tapRow(jobs.findViewById(R.id.recyclerView_categoryOne), "服务业");
        CategorySelectWidgetActivityTest.tapRow(jobs.findViewById(R.id.recyclerView_categoryThree), "保安员");
        jobs.findViewById(R.id.tv_titleBarRight).performClick();
        org.robolectric.Shadows.shadowOf(intention).receiveResult(asked, android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(jobs).getResultIntent());
        // a category that asks for the height opens the height row
        TextView heightTitle = intention.findViewById(R.id.tv_heightTitle);
        // The height title names the chosen job, which shows that the picker's result was applied.
        assertTrue(TestBackend.waitFor(() -> "招聘者对保安员有身高要求（选填）".contentEquals(heightTitle.getText())));
        assertTrue(intention.findViewById(R.id.ll_height).isShown());
        ((TextView) intention.findViewById(R.id.tv_salary)).setText("6000-8000元");
        // the located district is the expected area, kept by its name
        assertTrue(TestBackend.waitFor(() -> "渝中区".contentEquals(((TextView) intention.findViewById(R.id.tv_address)).getText())));
        // Drains every started activity queued so far, so nextStartedClass after the save sees the
        // screen that the save started rather than an earlier one.
        while (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // only what the save starts counts (the main screen built above starts screens of its own)
        }
        intention.findViewById(R.id.tv_save).performClick();
        // Saving the intention moves on to the education step.
        assertEquals(ResumeCreateEduActivity.class.getName(), TestBackend.nextStartedClass());
        // The first expected area stored on the backend must carry the district name, not merely
        // show it on screen.
        assertEquals("渝中区", TestBackend.request("get_resume&part=expect").getJSONObject("data").getJSONObject("expect")
                .getJSONArray("areas").getJSONObject(0).getString("name"));
    }

    @Test
    public void workStepFinishesOnTheOverview() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000917").getString("token"));
        // A basic part and one work entry are saved through the backend, so the work screen loads
        // with existing work.
        TestBackend.request("save_resume", "part", "basic", "user_name", "何伟");
        TestBackend.request("save_resume", "part", "work", "company_name", "泉州海湾科技有限公司", "station", "测试工程师",
                "start_time", "2019-03-01", "end_time", "2021-06-01");
        ResumeCreateWorkActivity work = Robolectric.buildActivity(ResumeCreateWorkActivity.class).setup().get();
        TextView save = work.findViewById(R.id.tv_save);
        // The save label switches to the finish wording once the saved work has loaded; clicking
        // it then leads to the overview.
        assertTrue(TestBackend.waitFor(() -> "创建完成".contentEquals(save.getText())));
        save.performClick();

        Intent overview = TestBackend.nextStarted();
        assertEquals(ResumeEditActivity.class.getName(), overview.getComponent().getClassName());
        ResumeEditActivity edit = Robolectric.buildActivity(ResumeEditActivity.class, overview).setup().get();
        // The success prompt appears asynchronously; the test waits until a dialog is showing, and
        // confirming it finishes the overview.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(edit.isFinishing());
    }
}
