/*
 * Covers the online job fair screens against the local TestBackend, including the hall page it
 * serves as HTML. Robolectric runs no page script, so the last test fetches the hall page itself
 * and pulls its javascript: links and form out with regular expressions. Each androidShare bridge
 * call is then replayed through call(), which looks up the object the WebView registered under
 * that name and invokes the named method by reflection with String arguments. Every next screen is
 * built from the intent that TestBackend.nextStarted() returns, so each step follows what the
 * previous screen actually launched.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;
import com.lorrera.recruit.view.PositionsTest;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A company of the online job fair, opened as the fair's web hall opens it, shows its details and
 * its positions, each with its own detail;
 * the seeker's list of video interview applications says when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInterviewCompanyDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void fairCompanyIsShown() throws Exception {
        // The company screen takes its parameters as one HashMap extra under
        // CommonUtils.PARAM_MAP; company_flag 302 is the fair company the backend holds.
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", "302");
        params.put("sid", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInterviewCompanyDetailActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params);
        VideoInterviewCompanyDetailActivity detail = Robolectric.buildActivity(VideoInterviewCompanyDetailActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.tv_companyName);
        assertTrue(TestBackend.waitFor(() -> "晋江鞋业制造有限公司".contentEquals(name.getText())));

        // its positions tab: a position opens its detail
        detail.findViewById(R.id.rl_positionListTitle).performClick();
        // The positions list sits inside the view pager's page, so the lookup goes through the
        // pager to reach its RecyclerView.
        RecyclerView positions = detail.findViewById(R.id.viewpager).findViewById(R.id.listView);
        // Each poll measures and lays the list out at 480 by 800 by hand, because a RecyclerView
        // creates its child rows only during layout.
        assertTrue(TestBackend.waitFor(() -> {
            positions.measure(0, 0);
            positions.layout(0, 0, 480, 800);
            return positions.getChildCount() > 0;
        }));
        // Clicking the first position row starts the position detail, which is built from that
        // started intent.
        positions.getChildAt(0).performClick();
        VideoInterviewPositionDetailActivity job = Robolectric.buildActivity(VideoInterviewPositionDetailActivity.class,
                TestBackend.nextStarted()).setup().get();
        TextView duties = job.findViewById(R.id.tv_positionContent);
        assertTrue(TestBackend.waitFor(() -> "车间生产管理。".contentEquals(duties.getText())));
        assertEquals("生产主管", ((TextView) job.findViewById(R.id.tv_positionName)).getText().toString());

        // Logs in a seeker with no applications, so the results list shows its empty message in
        // tv_LoadingFail.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000114").getString("token"));
        VideoInterviewResultListActivity results = Robolectric.buildActivity(VideoInterviewResultListActivity.class).setup().get();
        TextView empty = results.findViewById(R.id.tv_LoadingFail);
        assertTrue(TestBackend.waitFor(() -> "没有视频申请记录，去找找自己心仪的职位申请吧！".contentEquals(empty.getText())));
    }

    /** The seeker's own online-fair application is listed and opens its fair company. */
    @Test
    public void myApplicationIsListedAndOpensItsCompany() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        VideoInterviewResultListActivity results = Robolectric.buildActivity(VideoInterviewResultListActivity.class).setup().get();
        android.widget.ListView list = results.findViewById(R.id.listView);
        // Counts rows without the footer view; this seeker is expected to have exactly one
        // application.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("晋江鞋业制造有限公司", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        row.performClick();
        Intent company = TestBackend.nextStarted();
        assertEquals(VideoInterviewCompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        // The row passes the company as a plain company_flag extra, not in the PARAM_MAP form used
        // in the test above.
        assertEquals("302", company.getStringExtra("company_flag"));
    }

    /**
     * From the find tab's 视频面试: the hall page's links open a company and a position through the app's bridge;
     * its 申请视频面试 form stores the seeker's application (once a position), which the list then shows.
     */
    @Test
    public void theHallLeadsToACompanyAndAnApplicationThatIsListed() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900042551").getString("token"));
        // Camera and microphone are granted up front so no permission request stands between the
        // entry and the hall.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        View find = FindFragmentTest.findTab();
        Intent[] opened = new Intent[1];
        // Each poll clicks the entry again and takes one started intent, keeping it in the
        // one-element array so the lambda can hand it out; polling stops at the intent whose url
        // is the fair hall.
        assertTrue(TestBackend.waitFor(() -> find.findViewById(R.id.tv_videoInterView).performClick()
                && (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && String.valueOf(opened[0].getStringExtra("url")).contains("apiname=net_fair_center"))); // past what the main screen opened
        // Building the web screen loads the hall url, which the WebView's shadow records; the page
        // is then fetched directly so its HTML can be searched.
        WebView hall = Robolectric.buildActivity(X5WebView.class, opened[0]).setup().get().findViewById(R.id.webView);
        URL url = new URL(shadowOf(hall).getLastLoadedUrl());
        String page = PositionsTest.fetch(url, null);

        // Group 1 captures the javascript: body of the company's link, up to the closing quote.
        Matcher company = Pattern.compile("href=\"javascript:([^\"]*)\">晋江鞋业制造有限公司<").matcher(page);
        assertTrue(page, company.find());
        // Replaying that call opens the company screen with company_flag 302.
        call(hall, company.group(1));
        assertEquals("302", TestBackend.nextStarted().getStringExtra("company_flag"));
        // Group 1 is the position link's script; the lazy .*? ties the match to the first form
        // after that position, whose action and hidden token are groups 2 and 3.
        Matcher job = Pattern.compile("href=\"javascript:([^\"]*)\">生产主管 .*?<form action=\"([^\"]*)\".*?name=\"token\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(job.find());
        call(hall, job.group(1));
        assertEquals(VideoInterviewPositionDetailActivity.class.getName(), TestBackend.nextStartedClass());

        // The form action is HTML-escaped, so each &amp; becomes & again before the action is
        // resolved against the hall page url.
        URL apply = new URL(url, job.group(2).replace("&amp;", "&"));
        // Posting the form once stores the application; the reply holds a script whose call,
        // without the trailing semicolon, is group 1.
        Matcher script = Pattern.compile("<script>(.*);</script>").matcher(PositionsTest.fetch(apply, "page_form=1&token=" + job.group(3)));
        assertTrue(script.find());
        // A second identical post is turned away because the seeker has already applied for this
        // position.
        assertTrue(PositionsTest.fetch(apply, "page_form=1&token=" + job.group(3)).contains("您已申请过该职位的视频面试"));
        // The first reply's script opens the results list through the bridge, and its row shows
        // the position with its applied status.
        call(hall, script.group(1));
        VideoInterviewResultListActivity results = Robolectric.buildActivity(VideoInterviewResultListActivity.class, TestBackend.nextStarted()).setup().get();
        ListView list = results.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1));
        assertEquals("生产主管  已申请", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2)).getText().toString());
    }

    /** Runs a call the page makes on the app's bridge, androidShare.name('a', ...) (Robolectric runs no page script). */
    private static void call(WebView web, String script) throws Exception {
        // The whole script must be a single bridge call: the method name in group 1 and the raw
        // argument text in group 2.
        Matcher call = Pattern.compile("androidShare\\.(\\w+)\\((.*)\\)").matcher(script);
        assertTrue(script, call.matches());
        // Example: name('302','5') gives args 302 and 5 once the quotes are dropped and the text
        // is split on commas; empty parentheses give no arguments.
        String[] args = call.group(2).isEmpty() ? new String[0] : call.group(2).replace("'", "").split(",");
        Class<?>[] types = new Class<?>[args.length];
        // Every argument is a String, so the lookup needs a method with that many String
        // parameters.
        Arrays.fill(types, String.class);
        // The bridge is the object the screen registered with the WebView under the name
        // androidShare.
        Object bridge = shadowOf(web).getJavascriptInterface("androidShare");
        bridge.getClass().getMethod(call.group(1), types).invoke(bridge, (Object[]) args);
    }
}
