/*
 * Drives the in-app web page activity under Robolectric against the local test backend, which is
 * started once for the class. It opens the page with a url extra and checks that the WebView
 * loaded exactly that url. It then calls the JavaScript bridge's methods directly and reads the
 * screens they open from the backend's queue of started intents, checking each target class and
 * the extra it passes.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.WebJsInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An in-app web page loads the server page and its JavaScript bridge opens the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class X5WebViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** The bridge the page's scripts call as window.androidShare. */
    static WebJsInterface bridge(X5WebView page) {
        // Robolectric's shadow WebView keeps every object registered with addJavascriptInterface
        // under its name, so the bridge is fetched by that name and cast, with no script run in
        // the page.
        WebView web = page.findViewById(R.id.webView);
        return (WebJsInterface) shadowOf(web).getJavascriptInterface("androidShare");
    }

    @Test
    public void pageLoadsAndItsBridgeOpensJobAndCompany() throws Exception {
        // The url is built from the same base the app uses, so the assertion below compares the
        // exact string passed through the intent extra.
        String url = ApiUrls.buildBaseUrl() + "apphelp";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), X5WebView.class).putExtra("url", url);
        X5WebView page = Robolectric.buildActivity(X5WebView.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        bridge(page).goJobDetailActivity("401", "web");
        Intent job = TestBackend.nextStarted();
        assertEquals(JobDetailSlideActivity.class.getName(), job.getComponent().getClassName());

        bridge(page).goCompanyDetailActivity("301", "1");
        Intent company = TestBackend.nextStarted();
        assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("301", company.getStringExtra("company_flag"));
        // Opening other screens from the bridge must leave the web page itself running.
        assertTrue(!page.isFinishing());
    }
}
