package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.TestBackend;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.widget.CommonDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** The company login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestBackend.start();
    }

    private static LoginActivity open(int loginType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("intent_key_login_type", loginType);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_userName)).setText(name);
        ((EditText) login.findViewById(R.id.et_userPwd)).setText(password);
    }

    @Test
    public void accountLoginRefusesAWrongPasswordThenOpensTheMainScreen() throws Exception {
        LoginActivity login = open(1);
        type(login, "hr_demo", "654321");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog));
        assertEquals("", AppPrefs.getAccountToken());

        type(login, "hr_demo", "123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = TestBackend.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("201", AppPrefs.getAccountId());
        assertTrue(AppPrefs.getAccountToken().length() > 0);
        assertTrue(login.isFinishing());
    }

    /** An account login leaves its account for the next login form, but keeps no password. */
    @Test
    public void accountLoginKeepsTheAccountButNotThePassword() throws Exception {
        LoginActivity login = open(1);
        type(login, "hr_demo", "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        assertFalse(AppPrefs.getLoginUserInfo().endsWith("123456"));
        LoginActivity again = open(1);
        assertEquals("hr_demo", ((EditText) again.findViewById(R.id.et_userName)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.et_userPwd)).getText().toString());
    }

    @Test
    public void phoneLoginUsesTheSmsCodeTheServerSent() throws Exception {
        LoginActivity login = open(2);
        type(login, "13800000001", "");
        login.findViewById(R.id.tv_getCode).performClick();
        assertTrue(TestBackend.waitFor(() -> server.smsCode("13800000001") != null));

        ((EditText) login.findViewById(R.id.et_userPwd)).setText(server.smsCode("13800000001"));
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        assertEquals("泉州海湾科技有限公司", AppPrefs.getCompanyName());
    }

    /** A company registered on the register page comes back to the filled-in login form and logs in. */
    @Test
    public void registeredCompanyComesBackToTheFilledInLoginFormAndLogsIn() throws Exception {
        LoginActivity login = open(1);
        login.findViewById(R.id.tv_notice).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").contains("apiname=register"));
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, page).setup().get();
        assertTrue(PositionsTest.submitPage(web, "company_name", "Xiamen Test Co", "account_user_name", "hr_demo", "password", "abc123")
                .contains("未被注册"));
        PositionsTest.submitPage(web, "company_name", "Xiamen Test Co", "account_user_name", "new_hr", "password", "abc123", "user_name", "Lin");
        Intent back = TestBackend.nextStarted();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        LoginActivity filled = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals("new_hr", ((EditText) filled.findViewById(R.id.et_userName)).getText().toString());
        assertEquals("abc123", ((EditText) filled.findViewById(R.id.et_userPwd)).getText().toString());
        filled.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        assertEquals("Xiamen Test Co", AppPrefs.getCompanyName());
        // the new company is not audited yet: its position screen says so
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        TextView tip = manage.findViewById(R.id.tv_companyTips);
        assertTrue(TestBackend.waitFor(() -> tip.isShown() && "公司未认证，发布的职位无法对外展示".contentEquals(tip.getText())));
    }

    /** A password ending in '#' comes back filled in after registering. */
    @Test
    public void registeredPasswordWithAHashIsFilledIn() throws Exception {
        LoginActivity login = open(1);
        login.findViewById(R.id.tv_notice).performClick();
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        PositionsTest.submitPage(web, "company_name", "Hash Test Co", "account_user_name", "hash_hr", "password", "abc12#", "user_name", "Wu");
        LoginActivity filled = Robolectric.buildActivity(LoginActivity.class, TestBackend.nextStarted()).setup().get();
        assertEquals("hash_hr", ((EditText) filled.findViewById(R.id.et_userName)).getText().toString());
        assertEquals("abc12#", ((EditText) filled.findViewById(R.id.et_userPwd)).getText().toString());
    }
}
