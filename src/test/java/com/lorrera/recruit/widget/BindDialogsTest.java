/*
 * Robolectric tests of the two bind dialogs against the TestBackend, each dialog hosted by a bare
 * AppCompatActivity. A test fills the dialog's fields, clicks its confirm button and checks the
 * outcome. A refused input shows a CommonDialog whose text message() reads. Once the bind
 * succeeds, the dialog is dismissed and a LoginActivity intent is recorded whose extra names the
 * dialog class. The backend instance is kept so the SMS test can read the code it issued.
 */
package com.lorrera.recruit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.lorrera.TestBackend;
import com.lorrera.recruit.R;
import com.lorrera.recruit.view.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** Binding a company account and a personal HR account, then logging in again. */
@RunWith(RobolectricTestRunner.class)
public class BindDialogsTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestBackend.start();
    }

    private static Activity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The text of the message dialog shown last. */
    private static String message() {
        Dialog shown = ShadowDialog.getLatestDialog();
        // Only a CommonDialog counts; while the latest dialog is anything else, such as the
        // loading dialog, this gives an empty string, so a waitFor on a message keeps waiting.
        TextView text = shown instanceof CommonDialog ? shown.findViewById(R.id.tv_dialog_content) : null;
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void boundCompanyAccountIsOfferedForTheNextLogin() throws Exception {
        Activity host = host();
        BindCompanyDialog dialog = new BindCompanyDialog(host);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_company_name)).setText("h");
        ((EditText) dialog.findViewById(R.id.et_company_pwd)).setText("123456");
        dialog.findViewById(R.id.btn_ok).performClick();
        // Asserted without waiting: for the one-letter name the CommonDialog must already show
        // straight after the click.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);

        ((EditText) dialog.findViewById(R.id.et_company_name)).setText("hr_demo");
        ((EditText) dialog.findViewById(R.id.et_company_pwd)).setText("654321");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "用户名或密码错误".equals(message())));

        ((EditText) dialog.findViewById(R.id.et_company_pwd)).setText("123456");
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent login = TestBackend.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(BindCompanyDialog.class.getSimpleName(), login.getStringExtra("BindCompanyAccount"));
        assertFalse(dialog.isShowing());

        // Built from the recorded intent, the login screen shows the bound company account and its
        // password filled in.
        LoginActivity relogin = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("hr_demo", ((EditText) relogin.findViewById(R.id.et_userName)).getText().toString());
        assertEquals("123456", ((EditText) relogin.findViewById(R.id.et_userPwd)).getText().toString());
    }

    @Test
    public void personalAccountIsBoundWithTheSmsCode() throws Exception {
        Activity host = host();
        BindAccountDialog dialog = new BindAccountDialog(host);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_userName)).setText("13900000002");
        dialog.findViewById(R.id.tv_getCode).performClick();
        // Waits until the backend holds a code for this number, which the tap on tv_getCode asked
        // for.
        assertTrue(TestBackend.waitFor(() -> server.smsCode("13900000002") != null));

        // The wrong code below keeps the length and changes only the first character, so 4821
        // becomes 1821 and 1821 becomes 2821.
        String code = server.smsCode("13900000002");
        ((EditText) dialog.findViewById(R.id.et_userPwd)).setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        dialog.findViewById(R.id.btn_login).performClick();
        assertTrue(TestBackend.waitFor(() -> "验证码错误".equals(message())));

        ((EditText) dialog.findViewById(R.id.et_userPwd)).setText(code);
        dialog.findViewById(R.id.btn_login).performClick();
        Intent login = TestBackend.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(BindAccountDialog.class.getSimpleName(), login.getStringExtra("BindPersonalAccount"));
        assertFalse(dialog.isShowing());
    }

    /** The loading shows until the bind request is answered. */
    @Test
    public void loadingShowsUntilTheBindIsAnswered() {
        BindAccountDialog dialog = new BindAccountDialog(host());
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_userName)).setText("13900000002");
        ((EditText) dialog.findViewById(R.id.et_userPwd)).setText("123456");
        // No code was requested in this test; any reply ends the loading, and only that is
        // checked.
        dialog.findViewById(R.id.btn_login).performClick();
        // Read right after the click with no wait, so the loading dialog must already be showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertTrue(TestBackend.waitFor(() -> !loading.isShowing()));
    }
}
