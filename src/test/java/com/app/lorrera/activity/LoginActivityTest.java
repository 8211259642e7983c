/*
 * Drives the login screen against the local backend, whose server is kept in a static field that
 * the class startup sets once before any test runs. loginWithCode builds a fresh screen, types the
 * phone and either a given code or the code the server recorded after the screen asked for one,
 * then taps login and returns at once. The outcome is asynchronous, so the tests wait for the next
 * started activity, a ConfirmDialog or the stored tokens. texts flattens a view tree to one string
 * so that dialog messages can be matched. Tokens and the visitor flag live in UserPreferences,
 * which every test here reads after acting.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The login screen, the one-key page it falls back from, and its other ways in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Read by loginWithCode and the tests for the SMS codes the backend issued, so it must be set
     * before any of them run.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestBackend.start();
    }

    /**
     * A null code means ask the screen to send one and use the code the server recorded. Any other
     * value, empty included, is typed as given, which lets tests probe the screen's validation.
     */
    static LoginActivity loginWithCode(String phone, String code) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        if (code == null) {
            login.findViewById(R.id.tv_getVerificationCode).performClick();
            // The send request is asynchronous, so the server has no code for the phone until it
            // is polled for one.
            TestBackend.waitFor(() -> server.smsCode(phone) != null);
            code = server.smsCode(phone);
        }
        ((EditText) login.findViewById(R.id.et_password)).setText(code);
        // Returns right after the tap; the login reply arrives later, so callers wait for its
        // effects themselves.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * A TextView gives its own text with no separator. A ViewGroup gives each child's result
     * followed by '|', recursively, and any other view gives an empty string. For example, a
     * layout holding TextViews "A" and "B" gives "A|B|".
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return all.toString();
    }

    @Test
    public void smsCodeLoginOpensTheMainScreen() {
        LoginActivity login = loginWithCode("13900000011", null);

        // The main screen being the next activity started is what marks a successful login.
        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());
        assertFalse(TextUtils.isEmpty(UserPreferences.getTokens()));
        assertEquals("13900000011", UserPreferences.getUsername());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongCodeKeepsTheUserOut() {
        server.smsCode("13900000012");
        // A fixed code is typed without asking the screen to send one.
        loginWithCode("13900000012", "000000");

        // The refusal shows as a ConfirmDialog only after the server replies, so the test polls
        // for it.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("验证码错误"));
        assertTrue(TextUtils.isEmpty(UserPreferences.getTokens()));
        // Null means the failed login started no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String latestDialogText() {
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void registeredPasswordLogsInAndAWrongOneIsRefused() throws Exception {
        String phone = "13900000013";
        // The account is registered straight through the backend, using the code the server stored
        // for the phone, so the screen only has to log in.
        TestBackend.request("getvcode", "mobile", phone);
        TestBackend.request("reg", "username", phone, "pwd", "secret88", "vcode", server.smsCode(phone));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the screen to password login, so et_password then takes the password instead of
        // an SMS code.
        login.findViewById(R.id.tv_switchLoginType).performClick();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret99");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(latestDialogText().contains("用户名或密码错误"));

        ((EditText) login.findViewById(R.id.et_password)).setText("secret88");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());
    }

    @Test
    public void emptyPhoneOrCodeIsAskedFor() {
        // An empty phone is checked first, then an empty code. Neither request may store a token.
        loginWithCode("", "123456");
        assertTrue(latestDialogText().contains("请输入手机号"));
        loginWithCode("13900000014", "");
        assertTrue(latestDialogText().contains("请输入验证码"));
        assertTrue(TextUtils.isEmpty(UserPreferences.getTokens()));
    }

    @Test
    public void oneKeyLoginFallsBackToTheSmsScreen() throws Exception {
        // Turns the one-key login on before the launch. LoginActivity.launch must still end on
        // LoginActivity itself.
        LoginManager.getInstance().setClickOnceLogin(new JSONObject().put("click_once_login", "1"));
        GuideActivity host = Robolectric.buildActivity(GuideActivity.class).setup().get();

        LoginActivity.launch(host);

        assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedClass());
    }

    @Test
    public void weChatAndQqLoginsNeedTheirApps() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The Robolectric environment has no other apps installed, so WeChat is reported in a
        // ConfirmDialog and QQ in a toast.
        login.findViewById(R.id.tv_loginForWeiXin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("你尚未安装微信"));

        login.findViewById(R.id.tv_loginForQQ).performClick();
        assertEquals("未检测到QQ,请安装后登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorFillsTheQuickProfileThroughItsPickersAndReachesHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.tv_visitorEnter).performClick();

        // Entering as a visitor sets the visitor flag and opens the quick profile with mode "3"
        // instead of the main screen.
        assertTrue(UserPreferences.getVisitorModels());
        android.content.Intent next = TestBackend.nextStarted();
        assertEquals(TempPersonResumeInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("key_modify_temp_data"));
        assertTrue(login.isFinishing());

        TempPersonResumeInfoActivity profile = Robolectric.buildActivity(TempPersonResumeInfoActivity.class, next).setup().get();
        // Tapping next with nothing picked stops at the first missing field, the expected
        // position.
        profile.findViewById(R.id.tv_next).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请选择期望职位"));

        profile.findViewById(R.id.tv_jobSort).performClick();
        android.content.Intent asked = TestBackend.nextStarted();
        CategorySelectWidgetActivity jobs = Robolectric.buildActivity(CategorySelectWidgetActivity.class, asked).setup().get();
        // The three category levels are picked in order, each list filling from the row picked
        // before it.
        CategorySelectWidgetActivityTest.tapRow(jobs.findViewById(R.id.recyclerView_categoryOne), "计算机");
        CategorySelectWidgetActivityTest.tapRow(jobs.findViewById(R.id.recyclerView_categoryTwo), "软件测试");
        CategorySelectWidgetActivityTest.tapRow(jobs.findViewById(R.id.recyclerView_categoryThree), "测试工程师");
        jobs.findViewById(R.id.tv_titleBarRight).performClick();
        // Each call removes one recorded start. The loop empties the queue, so that the next read
        // finds only what the result below starts.
        while (shadowOf(profile).getNextStartedActivityForResult() != null) {
            // only the area picker the result starts counts
        }
        // Keyed by the intent the job picker was started with, so the profile takes it as that
        // picker's result.
        shadowOf(profile).receiveResult(asked, android.app.Activity.RESULT_OK, shadowOf(jobs).getResultIntent());

        // the chain goes on by itself: the area (a district of 泉州市), then salary, degree and work start wheels
        asked = TestBackend.nextStarted();
        assertEquals(CommonCodeMultiSelectActivity.class.getName(), asked.getComponent().getClassName());
        // Kept because the area result is delivered by hand further down, and it must carry this
        // request code.
        int areaRequest = shadowOf(profile).getNextStartedActivityForResult().requestCode;
        CommonCodeMultiSelectActivity areas = Robolectric.buildActivity(CommonCodeMultiSelectActivity.class, asked).setup().get();
        // Tapping a city starts a district picker for a result; down holds that intent and its
        // request code.
        ShadowActivity.IntentForResult down = ResumeJobIntentionActivityTest.tapRow(areas, "泉州市");
        CommonCodeMultiSelectActivity districts = Robolectric.buildActivity(CommonCodeMultiSelectActivity.class, down.intent).setup().get();
        ResumeJobIntentionActivityTest.tapRow(districts, "丰泽区");
        districts.findViewById(R.id.tv_titleBarRight).performClick();
        // Results go back innermost first: the districts reach the area picker, whose result then
        // carries the district to the profile.
        shadowOf(areas).callOnActivityResult(down.requestCode, android.app.Activity.RESULT_OK, shadowOf(districts).getResultIntent());
        shadowOf(profile).callOnActivityResult(areaRequest, android.app.Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        // The salary, degree and work-start wheels open one after another. Each is submitted
        // unmoved, and the test then expects 面议 and 初中 on the form.
        for (int i = 0; i < 3; i++) {
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_submit).performClick();
        }
        String[] shown = {"测试工程师", "丰泽区", "面议", "初中"};
        for (String text : shown) {
            assertTrue(text, JobListActivityTest.shows(profile.getWindow().getDecorView(), text));
        }
        // Once every field is filled, the button reads 进入首页 and leads to the main screen.
        assertEquals("进入首页", ((TextView) profile.findViewById(R.id.tv_next)).getText().toString());
        profile.findViewById(R.id.tv_next).performClick();
        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());

        // the home tab reads the quick profile back into the form
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab's edit icon opens the same quick profile form, which must show all four
        // values again.
        main.findViewById(R.id.iv_editRecommendCategory).performClick();
        TempPersonResumeInfoActivity again = Robolectric.buildActivity(TempPersonResumeInfoActivity.class, TestBackend.nextStarted()).setup().get();
        for (String text : shown) {
            assertTrue(text, JobListActivityTest.shows(again.getWindow().getDecorView(), text));
        }
    }
}
