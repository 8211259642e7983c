package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.lorrera.utils.MobileDecoder;
import com.app.lorrera.utils.UserPreferences;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.NetWorkRequestUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

/**
 * The seeker logs in with the SMS code the backend stand-in issued, saves and reads back a
 * resume, and the recruiter finds it; both sides go through their own request classes and the
 * Volley queues the application sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkRequestTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestBackend.start();
    }

    /**
     * Expects an even count of varargs, read as key, value pairs.
     */
    private static JSONObject recruiter(String apiName, String... pairs) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // The callback stores the raw answer here for the waiting thread; if none arrives within
        // TestBackend.waitFor, the test fails with "no answer".
        AtomicReference<String> result = new AtomicReference<>();
        NetWorkRequestUtils.request(null, apiName, params, result::set);
        assertTrue("no answer", TestBackend.waitFor(() -> result.get() != null));
        return new JSONObject(result.get());
    }

    @Test
    public void savedResumeIsReadBackAndFoundByTheRecruiter() throws Exception {
        String phone = "13712345678";
        UserPreferences.setTokens(TestBackend.seekerLogin(phone).getString("token"));
        assertTrue(TestBackend.request("save_resume", "part", "basic", "user_name", "陈晨", "mobile_phone", phone,
                "degree_text", "本科").getBoolean("success"));
        assertTrue(TestBackend.request("save_resume", "part", "winning", "winning_name", "一等奖", "div_id", "")
                .getBoolean("success"));

        JSONObject resume = TestBackend.request("get_resume").getJSONObject("data");
        JSONObject basic = resume.getJSONObject("basic");
        assertEquals("陈晨", basic.getString("user_name"));
        // The phone number comes back encoded and is decoded with the password_stream field sent
        // beside it.
        assertEquals(phone, MobileDecoder.decode(basic.getString("mobile_phone"), basic.getString("password_stream")));
        assertEquals("一等奖", resume.getJSONArray("winning").getJSONObject(0).getString("winning_name"));

        String hrPhone = "13800000001";
        assertTrue(recruiter("send_auth_code", "mobile_phone", hrPhone).getBoolean("success"));
        JSONObject hr = recruiter("company_login", "login_type", "2", "mobile_phone", hrPhone, "username", hrPhone,
                "password", server.smsCode(hrPhone));
        AppPrefs.setAccountToken(hr.getJSONObject("data").getString("token"));
        JSONArray found = recruiter("search_resume", "keyword", "陈晨", "page_pageno", "1", "page_pagesize", "15")
                .getJSONObject("data").getJSONArray("resume_list");
        boolean listed = false;
        for (int i = 0; i < found.length(); i++) {
            // Scans the whole first page, since the saved resume need not be the first entry.
            listed |= resume.getString("resume_id").equals(found.getJSONObject(i).getString("resume_id"));
        }
        assertTrue(listed);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        String phone = "13787654321";
        TestBackend.request("getvcode", "mobile", phone);
        // Chooses a code that cannot equal the issued one, whatever digits the server picked.
        String wrong = server.smsCode(phone).equals("000000") ? "111111" : "000000";
        JSONObject login = TestBackend.request("loginnew", "username", phone, "vcode", wrong);
        assertFalse(login.getBoolean("success"));
        assertEquals("验证码错误", login.getString("msg"));
    }
}
