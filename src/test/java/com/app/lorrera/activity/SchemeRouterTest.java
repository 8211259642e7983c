/*
 * Passes JSON links to SchemeRouter from a MainActivity and checks the intent each one starts. The
 * face value chooses the target screen, and a params array of key/value pairs becomes string
 * extras on that screen's intent. need_login sends a visitor with no token to the login screen.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.SchemeRouter;
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A banner's or server link's "face" opens the native screen it names; one that needs a login
 * sends a visitor to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeRouterTest {

    /**
     * The backend is started once for the whole class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /**
     * Routes one link and returns the intent it started, so each call must start exactly one
     * screen.
     */
    private static Intent route(MainActivity main, String link) throws Exception {
        SchemeRouter.getInstance().route(main, new JSONObject(link));
        return TestBackend.nextStarted();
    }

    @Test
    public void facesOpenTheirScreens() throws Exception {
        // An empty token makes the user a visitor.
        UserPreferences.setTokens("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Face 5 with need_login 1 starts the login screen, not the screen it names.
        assertEquals(LoginActivity.class.getName(), route(main, "{\"face\":\"5\",\"need_login\":\"1\"}").getComponent().getClassName());

        // Face 0 opens the web view, with link as the url extra.
        Intent web = route(main, "{\"face\":\"0\",\"link\":\"http://127.0.0.1/ad\",\"show_top\":\"1\"}");
        assertEquals(X5WebView.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad", web.getStringExtra("url"));

        // Face 4 also adds showWhichPage "1" next to the company_flag from params.
        Intent company = route(main, "{\"face\":\"4\",\"params\":[{\"key\":\"company_flag\",\"value\":\"301\"}]}");
        assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("301", company.getStringExtra("company_flag"));
        assertEquals("1", company.getStringExtra("showWhichPage"));
        String job = "{\"face\":\"9\",\"params\":[{\"key\":\"job_flag\",\"value\":\"401\"}]}";
        assertEquals(JobDetailSlideActivity.class.getName(), route(main, job).getComponent().getClassName());
    }
}
