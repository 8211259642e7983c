/*
 * Covers registration end to end, its two refusals, and the forgotten-password link on the login
 * screen, with the backend started inside each test. A successful registration types a phone and
 * password, asks for an SMS code, reads it from the BackendServer and submits. It must then start
 * MainActivity, store a token, keep a token-keyed value containing 新用户指引, and finish. The refusals
 * expect a dialog for a short password and a toast for a wrong code, with no token stored.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * A new phone registers with an SMS code and a password and lands on the main screen with the
 * new-user guide message; a short password or a wrong code is refused; a forgotten password has
 * its web page.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void newPhoneRegistersAndGetsTheGuideMessage() throws Exception {
        BackendServer server = TestBackend.start();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = "13900000031";
        ((EditText) register.findViewById(R.id.et_phoneNumber)).setText(phone);
        ((EditText) register.findViewById(R.id.et_password)).setText("secret88");
        register.findViewById(R.id.tv_getVerificationCode).performClick();
        // The code exists only after the server has sent it, so the test waits for it before
        // typing it in.
        assertTrue(TestBackend.waitFor(() -> server.smsCode(phone) != null));
        ((EditText) register.findViewById(R.id.et_verificationCode)).setText(server.smsCode(phone));

        register.findViewById(R.id.btn_register).performClick();

        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());
        assertFalse(TextUtils.isEmpty(UserPreferences.getTokens()));
        assertTrue(UserPreferences.getTokenKeyedValue().contains("新用户指引"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void shortPasswordOrWrongCodeIsRefused() throws Exception {
        TestBackend.start();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_phoneNumber)).setText("13900000032");
        ((EditText) register.findViewById(R.id.et_password)).setText("12345");
        ((EditText) register.findViewById(R.id.et_verificationCode)).setText("000000");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(LoginActivityTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请输入6-18位的密码"));

        ((EditText) register.findViewById(R.id.et_password)).setText("secret88");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TextUtils.isEmpty(UserPreferences.getTokens()));
    }

    @Test
    public void forgottenPasswordOpensItsWebPage() throws Exception {
        TestBackend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgetPassword).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(ForgetPwdHtmlActivity.class.getName(), next.getComponent().getClassName());

        // The page is built from the intent the link started, and its web view's last loaded url
        // must end in forgetpassword.
        ForgetPwdHtmlActivity page = Robolectric.buildActivity(ForgetPwdHtmlActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("forgetpassword"));
    }
}
