/*
 * Opens the bind screen with the WeChat login fields (open_id, union_id, nickname, thirdtype 2) as
 * its PARAM_MAP extra. The test enters a phone, requests an SMS code, reads that code back from
 * the running BackendServer and submits. The bind is judged by three results: MainActivity is the
 * next started screen, a token is stored, and the bind screen is finishing.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import server.BackendServer;

/**
 * After a WeChat login with no account behind it, binding a phone logs the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginBindAccountActivityTest {

    @Test
    public void boundPhoneLogsTheWeChatUserIn() throws Exception {
        // The server is started inside the test because the returned handle is needed to read the
        // SMS code.
        BackendServer server = TestBackend.start();
        HashMap<String, String> login = new HashMap<>();
        login.put("open_id", "wx-open-1");
        login.put("union_id", "wx-union-1");
        login.put("nickname", "微信用户");
        login.put("thirdtype", "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherLoginBindAccountActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, login);
        OtherLoginBindAccountActivity bind = Robolectric.buildActivity(OtherLoginBindAccountActivity.class, intent).setup().get();
        String phone = "13900000021";
        ((EditText) bind.findViewById(R.id.et_username)).setText(phone);
        bind.findViewById(R.id.tv_getVerificationCode).performClick();
        // The code is known only once the server has sent it, so smsCode is waited on until it is
        // not null, then typed in.
        assertTrue(TestBackend.waitFor(() -> server.smsCode(phone) != null));
        ((EditText) bind.findViewById(R.id.et_verificationCode)).setText(server.smsCode(phone));

        bind.findViewById(R.id.btn_login).performClick();

        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());
        assertFalse(TextUtils.isEmpty(UserPreferences.getTokens()));
        assertTrue(bind.isFinishing());
    }
}
