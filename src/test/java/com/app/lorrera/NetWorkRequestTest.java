package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.MobileDecoder;
import com.app.lorrera.utils.UserPreferences;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.NetWorkRequestUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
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
        server = new BackendServer();
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static JSONObject await(AtomicReference<String> result) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
        return new JSONObject(result.get());
    }

    private static JSONObject seeker(String apiName, Map<String, String> params) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        NetWorkRequest.request(null, apiName, params, result::set);
        return await(result);
    }

    private static JSONObject recruiter(String apiName, Map<String, String> params) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        NetWorkRequestUtils.request(null, apiName, params, result::set);
        return await(result);
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void savedResumeIsReadBackAndFoundByTheRecruiter() throws Exception {
        String phone = "13712345678";
        assertTrue(seeker("getvcode", params("mobile", phone)).getBoolean("success"));
        JSONObject login = seeker("loginnew", params("username", phone, "vcode", server.smsCode(phone)));
        assertTrue(login.getBoolean("success"));
        UserPreferences.setTokens(login.getJSONObject("data").getString("token"));

        assertTrue(seeker("save_resume", params("part", "basic", "user_name", "陈晨", "mobile_phone", phone,
                "degree_text", "本科")).getBoolean("success"));
        assertTrue(seeker("save_resume", params("part", "winning", "winning_name", "一等奖", "div_id", ""))
                .getBoolean("success"));
        JSONObject resume = seeker("get_resume", null).getJSONObject("data");
        JSONObject basic = resume.getJSONObject("basic");
        assertEquals("陈晨", basic.getString("user_name"));
        assertEquals(phone, MobileDecoder.decode(basic.getString("mobile_phone"), basic.getString("password_stream")));
        assertEquals("一等奖", resume.getJSONArray("winning").getJSONObject(0).getString("winning_name"));

        String hrPhone = "13800000001";
        assertTrue(recruiter("send_auth_code", params("mobile_phone", hrPhone)).getBoolean("success"));
        JSONObject hr = recruiter("company_login", params("login_type", "2", "mobile_phone", hrPhone,
                "username", hrPhone, "password", server.smsCode(hrPhone)));
        AppPrefs.setAccountToken(hr.getJSONObject("data").getString("token"));
        JSONObject found = recruiter("search_resume", params("keyword", "陈晨", "page_pageno", "1", "page_pagesize", "15"));
        JSONArray list = found.getJSONObject("data").getJSONArray("resume_list");
        assertEquals(1, list.length());
        assertEquals(resume.getString("resume_id"), list.getJSONObject(0).getString("resume_id"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        String phone = "13787654321";
        seeker("getvcode", params("mobile", phone));
        String wrong = server.smsCode(phone).equals("000000") ? "111111" : "000000";
        JSONObject login = seeker("loginnew", params("username", phone, "vcode", wrong));
        assertFalse(login.getBoolean("success"));
        assertEquals("验证码错误", login.getString("msg"));
    }
}
