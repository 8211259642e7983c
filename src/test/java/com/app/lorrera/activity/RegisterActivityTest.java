package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * B6: a new phone registers with an SMS code and a password and lands on the main screen with the
 * new-user guide message.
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
        assertTrue(TestBackend.waitFor(() -> server.smsCode(phone) != null));
        ((EditText) register.findViewById(R.id.et_verificationCode)).setText(server.smsCode(phone));

        register.findViewById(R.id.btn_register).performClick();

        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());
        assertFalse(TextUtils.isEmpty(UserPreferences.getTokens()));
        assertTrue(UserPreferences.getTokenKeyedValue().contains("新用户指引"));
        assertTrue(register.isFinishing());
    }
}
