/*
 * Robolectric tests that drive the recruiter's position screens against a test backend started
 * once for the class. Most tests log in through the real login screen, build
 * PositionManagementActivity, take a row from the fragment shown in fl_position_content, click its
 * controls, and then check dialogs, toasts, started intents or records the backend stored. The
 * helpers rows, recruitingRow, rowNamed and showState each re-read that fragment inside a waitFor
 * condition, because the fragment and its list appear only after loading. Publishing goes through
 * submitPage, which fetches the WebView's page over HTTP, posts its form and replays the bridge
 * call in the answer.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.HomePageFragmentTest;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.JobListActivity;
import com.app.lorrera.activity.JobListActivityTest;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.CustomTextImageMix;
import com.daimajia.swipe.SwipeLayout;
import com.lorrera.recruit.R;
import com.lorrera.recruit.support.HttpClientHolder;
import com.lorrera.recruit.widget.AppealDialog;
import com.lorrera.recruit.widget.PositionNotShownDialog;
import com.lorrera.recruit.widget.SharePositionDialog;
import com.lorrera.recruit.widget.DatePickerDialog;
import com.lorrera.recruit.widget.XListView;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Positions and promotion. */
@RunWith(RobolectricTestRunner.class)
public class PositionsTest {

    /**
     * Runs once before any test in the class, so every test and helper can reach the backend.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** The recruiter demo account logs in through the app's login screen. */
    public static void login() {
        // Location permissions are granted to the application before the login screen is set up,
        // so its setup runs with them already held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("intent_key_login_type", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText("hr_demo");
        ((EditText) login.findViewById(R.id.et_userPwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Reads the intent started once login is clicked; its value is not checked, only that one
        // was started.
        TestBackend.nextStarted();
    }

    /**
     * Counts only data rows: header and footer views are subtracted, and a null list or adapter
     * counts as 0. For example, an adapter count of 7 with one header and one footer gives 7 - 1 -
     * 1 = 5.
     */
    static int rows(ListView list) {
        return list == null || list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The first row (position 401) of the recruiting list, once it shows. */
    static View firstRecruitingRow(PositionManagementActivity manage) {
        return recruitingRow(manage, 0);
    }

    /**
     * The one-element array lets the lambda hand back the list it found. The fragment is looked up
     * again on every check because it, or its view, may not exist yet.
     */
    private static View recruitingRow(PositionManagementActivity manage, int index) {
        ListView[] list = new ListView[1];
        assertTrue(TestBackend.waitFor(() -> {
            Fragment shown = manage.getSupportFragmentManager().findFragmentById(R.id.fl_position_content);
            list[0] = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.mListView);
            // Needs more than index rows, so index 1 holds out for at least two positions.
            return rows(list[0]) > index;
        }));
        // The adapter builds a fresh row with no convertView, offset past the headers; clicks on
        // it run the listeners the adapter set.
        return list[0].getAdapter().getView(list[0].getHeaderViewsCount() + index, null, list[0]);
    }

    @Test
    public void recruitingTabListsTheCompanysPositions() {
        // The company center's position management entry must open PositionManagementActivity
        // before the screen is built directly.
        assertTrue(CompanyCenterTest.opens(CompanyCenterTest.myTab(), R.id.tv_positionManagement).endsWith("PositionManagementActivity null"));
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        View row = firstRecruitingRow(manage);
        // Measured at exactly 720 px wide with unconstrained height, then laid out to that size,
        // so the text view has real bounds before drawnText reads it.
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 720, row.getMeasuredHeight());
        assertTrue(HomePageFragmentTest.drawnText(row.findViewById(R.id.tv_position)).contains("工程师"));
    }

    @Test
    public void aStoppedPositionMovesToTheEndedList() {
        login();
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        // Takes the second row; its name is read before stopping so the seeker search below can
        // look for it.
        View row = recruitingRow(manage, 1);
        String name = ((CustomTextImageMix) row.findViewById(R.id.tv_position)).getText();
        row.findViewById(R.id.rl_stop).performClick();
        // Confirms the stop in the dialog the stop button showed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "职位停招成功".equals(ShadowToast.getTextOfLatestToast())));
        // State 1 is the ended tab; showState returns once that fragment shows at least one row.
        ListView ended = showState(manage, 1, RecuritEndFragment.class).getView().findViewById(R.id.mListView);
        assertEquals(2, rows(ended));
        // the seeker's search no longer finds the stopped position
        HashMap<String, String> search = new HashMap<>();
        search.put("keyword", name);
        // A seeker's job list opened with the stopped name as its keyword.
        View found = Robolectric.buildActivity(JobListActivity.class, new Intent(RuntimeEnvironment.getApplication(), JobListActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, search)).setup().get().getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(found, "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！")));
    }

    /**
     * What a browser does with the page the screen's WebView loaded (Robolectric runs no page): fetches
     * it, submits its form (its action, method and fields) with the user's values, and runs the call
     * the answered page's script makes on the app's JS bridge. Returns the answered page.
     */
    public static String submitPage(X5WebViewActivity web, String... typed) throws Exception {
        WebView view = web.findViewById(R.id.mWebView);
        // The last loaded URL is the base against which the form's relative action is resolved
        // below.
        URL url = new URL(Shadows.shadowOf(view).getLastLoadedUrl());
        String page = pageOf(web);
        // Only a form whose action is followed directly by method="post" matches, and the first
        // such form is used.
        Matcher form = Pattern.compile("<form action=\"([^\"]*)\" method=\"post\"").matcher(page);
        assertTrue(page, form.find());
        Map<String, String> fields = new LinkedHashMap<>();
        // Reads each text or hidden input with its value. Entities are unescaped with &amp; last,
        // so "&amp;lt;" becomes "&lt;" and not "<".
        Matcher input = Pattern.compile("<input (?:type=\"hidden\" )?name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (input.find()) {
            fields.put(input.group(1), input.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        // (.*?) does not cross line breaks, so a select is read only when it is written on one
        // line. Its option markup is kept in offered for checking typed values.
        Matcher select = Pattern.compile("<select name=\"([^\"]*)\">(.*?)</select>").matcher(page);
        Map<String, String> offered = new LinkedHashMap<>();
        while (select.find()) { // a choice sends its selected option, else the first (请选择, none)
            Matcher chosen = Pattern.compile("<option value=\"([^\"]*)\" selected>").matcher(select.group(2));
            // With no option marked selected, the field is sent empty.
            fields.put(select.group(1), chosen.find() ? chosen.group(1) : "");
            offered.put(select.group(1), select.group(2));
        }
        // typed holds name/value pairs. An odd count fails with an index error on the last name.
        for (int i = 0; i < typed.length; i += 2) {
            // A typed name must already be a field of the form, so a misspelt name fails the test
            // instead of adding a field.
            assertTrue(typed[i], fields.containsKey(typed[i]));
            // For a select, the value must be one of its options: "area","030201" needs
            // value="030201" in the area select. Text inputs take any value.
            assertTrue(typed[i + 1], !offered.containsKey(typed[i]) || offered.get(typed[i]).contains("value=\"" + typed[i + 1] + "\""));
            fields.put(typed[i], typed[i + 1]);
        }
        // Fields are sent in page order, and a typed override keeps its place. Names are sent as
        // they are; values are URL-encoded as UTF-8, so a space becomes "+".
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        // The action's &amp; is unescaped before it is resolved against the page URL and posted.
        String answer = fetch(new URL(url, form.group(1).replace("&amp;", "&")), body.toString());
        // The greedy (.*) runs to the last ");" on the line, and its text must be JSON literals
        // because it is parsed as an array.
        Matcher call = Pattern.compile("AndroidLocalInstance\\.(\\w+)\\((.*)\\);").matcher(answer);
        if (call.find()) {
            JSONArray args = new JSONArray("[" + call.group(2) + "]");
            Object bridge = Shadows.shadowOf(view).getJavascriptInterface("AndroidLocalInstance");
            Class<?>[] types = new Class<?>[args.length()];
            // The bridge method is looked up with every parameter typed String, and each argument
            // is read with getString, so a number in the script is passed as text.
            Arrays.fill(types, String.class);
            Object[] values = new Object[args.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = args.getString(i);
            }
            bridge.getClass().getMethod(call.group(1), types).invoke(bridge, values);
        }
        // The answered page is returned whether or not it held a bridge call.
        return answer;
    }

    /** The logged-in recruiter publishes a position from the positions screen's publish page, its fields typed as in submitPage. */
    public static void publish(String... typed) throws Exception {
        // Each call builds a new positions screen; its title-right button opens the publish page.
        Robolectric.buildActivity(PositionManagementActivity.class).setup().get().findViewById(R.id.tv_title_right).performClick();
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, TestBackend.nextStarted()).setup().get();
        submitPage(web, typed);
        // The page's bridge call is expected to finish the web screen.
        assertTrue(web.isFinishing());
    }

    /** The page the screen's WebView loaded, as the server serves it. */
    static String pageOf(X5WebViewActivity web) throws Exception {
        // Fetches a second copy of the page with a GET; no rendered state of the WebView is read.
        return fetch(new URL(Shadows.shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl()), null);
    }

    /** The page at the url, as the server serves it; with a form, what its post answers. */
    public static String fetch(URL url, String form) throws Exception {
        // With a form the request becomes a POST, because setDoOutput is set. getInputStream sends
        // the request and throws IOException on an error status.
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        if (form != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The row of the recruiting list whose position name holds the text, once it shows; else null. */
    public static View rowNamed(PositionManagementActivity manage, String name) {
        // The waitFor result is ignored, so null comes back when nothing matches. The loop does
        // not break, so the last matching row is the one returned.
        View[] found = new View[1];
        TestBackend.waitFor(() -> {
            Fragment shown = manage.getSupportFragmentManager().findFragmentById(R.id.fl_position_content);
            ListView list = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.mListView);
            for (int i = 0; i < rows(list); i++) {
                View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
                if (((CustomTextImageMix) row.findViewById(R.id.tv_position)).getText().contains(name)) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The publish page's form is filled and sent; the list then shows the position, and its share is offered;
     * a seeker's job list filtered by the area chosen on the form finds it, and so does a seeker whose intention is its category;
     * left without a work address, it works at its company's.
     */
    @Test
    public void publishingAPositionFromItsPageListsItAndOffersToShareIt() throws Exception {
        login();
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        manage.findViewById(R.id.tv_title_right).performClick();
        Intent page = TestBackend.nextStarted();
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, page).setup().get();
        // An empty station name is answered with the validation message, and the same web screen
        // is used again below.
        assertTrue(submitPage(web, "station", "").contains("请填写职位名称"));
        // area, jobsort and degree_id are select values that submitPage checks against the page's
        // options.
        submitPage(web, "station", "Flutter开发工程师", "salary_text", "9000-13000元", "area", "030201", "jobsort", "010102", "degree_id", "07",
                "description", "跨平台应用开发。");
        assertTrue(web.isFinishing());
        // The web screen's result is delivered to the positions screen by hand, with the page
        // intent as the request it answers.
        Shadows.shadowOf(manage).receiveResult(page, Shadows.shadowOf(web).getResultCode(), Shadows.shadowOf(web).getResultIntent());
        // Sharing is offered as a dialog once the result arrives.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SharePositionDialog));
        View row = rowNamed(manage, "Flutter开发工程师");
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_sharePoster).getVisibility());

        JobListActivity list = Robolectric.buildActivity(JobListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                JobListActivity.class).putExtra(CommonUtils.PARAM_MAP, new HashMap<String, String>())).setup().get();
        list.findViewById(com.app.lorrera.R.id.ll_selectAddress).performClick();
        View areas = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) areas.findViewById(com.app.lorrera.R.id.lv_left)).performItemClick(null, 1, 1);
        ((ListView) areas.findViewById(com.app.lorrera.R.id.lv_right)).performItemClick(null, 0, 0); // 江北区 观音桥
        View found = list.getWindow().getDecorView(); // with the names of the area and degree chosen
        // The filtered list must show the new position with its degree and area names, and must
        // not show Android开发工程师.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(found, "Flutter开发工程师") && JobListActivityTest.shows(found, "硕士")
                && JobListActivityTest.shows(found, "观音桥") && !JobListActivityTest.shows(found, "Android开发工程师")));
        // the page's 工作地址 was left empty, so its detail, opened from the list, shows its company's address
        ViewGroup rows = list.findViewById(com.app.lorrera.R.id.listView);
        // Only rows currently laid out as children are searched, and every child showing the new
        // name is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View job = rows.getChildAt(i).findViewById(com.app.lorrera.R.id.rl_positionLayout);
            if (job != null && JobListActivityTest.shows(job, "Flutter开发工程师")) {
                job.performClick();
            }
        }
        // The detail screen is built from the intent that the click started.
        View detail = Robolectric.buildActivity(JobDetailSlideActivity.class, TestBackend.nextStarted()).setup().get().getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(detail, "丰泽区东海大街1号")));

        // a seeker whose intention names the category chosen on the form finds it on the home's tab of that category
        UserPreferences.setTokens(TestBackend.seekerLogin("13970330101").getString("token"));
        TestBackend.request("save_resume", "part", "expect", "jobsort_ids", "010102");
        View home = Robolectric.buildActivity(com.app.lorrera.activity.MainActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(home, "Android架构师") && JobListActivityTest.shows(home, "Flutter开发工程师")));
    }

    @Test
    public void aRowOpensThePositionPage() {
        login();
        firstRecruitingRow(Robolectric.buildActivity(PositionManagementActivity.class).setup().get()).performClick();
        // The row's click starts a page whose url extra carries job_id=401, the first row's id.
        assertTrue(TestBackend.nextStarted().getStringExtra("url").contains("jobdetail&job_id=401"));
    }

    @Test
    public void urgentPromotionStaysUnpaid() {
        login();
        firstRecruitingRow(Robolectric.buildActivity(PositionManagementActivity.class).setup().get())
                .findViewById(R.id.rl_positionEngage).performClick();
        // Picks the urgent option from the promotion choices dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_positionEngage).performClick();
        Intent intent = TestBackend.nextStarted();
        SalesPromotionActivity sales = Robolectric.buildActivity(SalesPromotionActivity.class, intent).setup().get();
        // Index 2 of getCompoundDrawables is the right-hand drawable, which the seven-day option
        // must have.
        assertNotNull(((TextView) sales.findViewById(R.id.tv_sales_promotion_seven)).getCompoundDrawables()[2]);
        sales.findViewById(R.id.tv_sales_promotion_seven).performClick();
        sales.findViewById(R.id.btn_ok).performClick();
        // Confirms payment; the backend's answer must leave a 支付未完成 toast, and the promotion
        // screen stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!sales.isFinishing());
    }

    @Test
    public void sharingAPositionOffersItsPoster() {
        login();
        firstRecruitingRow(Robolectric.buildActivity(PositionManagementActivity.class).setup().get())
                .findViewById(R.id.rl_sharePoster).performClick();
        // The share dialog's poster choice starts PosterActivity, and the poster screen must set
        // up with a content view.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_poster).performClick();
        Intent poster = TestBackend.nextStarted();
        assertEquals(PosterActivity.class.getName(), poster.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(PosterActivity.class, poster).setup().get().findViewById(android.R.id.content) != null);
    }

    /** A hidden position tells why; the failed review of 405 comes to 消息 → 招聘小秘书, whose 申诉 sends an appeal that is kept. */
    @Test
    public void aHiddenPositionTellsWhyAndAnAppealIsSent() throws Exception {
        login();
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        // Clicking the position name shows PositionNotShownDialog. It is picked from all shown
        // dialogs and not taken as the latest, because another dialog may be on top.
        firstRecruitingRow(manage).findViewById(R.id.tv_position).performClick();
        ViewGroup causes = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PositionNotShownDialog)
                .findFirst().get().findViewById(R.id.ll_causeLayout);
        // Exactly one cause is listed once the causes load.
        assertTrue(TestBackend.waitFor(() -> causes.getChildCount() == 1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the messages tab, and idling the main looper runs the pending fragment transaction
        // before the fragment tagged "1" is looked up.
        main.findViewById(R.id.rl_tab2).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView chats = main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> ResumeInboxTest.rowShowing(chats, R.id.tv_name, "招聘小秘书") != null));
        // Clears queued started activities so the next one read is the secretary screen this click
        // starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((SwipeLayout) ResumeInboxTest.rowShowing(chats, R.id.tv_name, "招聘小秘书").findViewById(R.id.swipe)).getSurfaceView().performClick();
        RecruitSecretaryActivity secretary = Robolectric.buildActivity(RecruitSecretaryActivity.class, TestBackend.nextStarted()).setup().get();
        // the failed review of 405 is the notice, with its reason
        View notice = ResumeInboxTest.rowShowing(secretary.findViewById(R.id.mListView), R.id.tv_content, "您的职位「销售代表」审核未通过：职位描述不完整");
        // The failed-review notice for 405 must be in the secretary's list.
        assertNotNull(notice);
        notice.findViewById(R.id.tv_appeal).performClick();
        AppealDialog appeal = (AppealDialog) ShadowDialog.getLatestDialog();
        // Submitting without a type is refused with a prompt, and so is submitting without a
        // reason below.
        appeal.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择申诉类型", ShadowToast.getTextOfLatestToast());
        appeal.findViewById(R.id.tv_appeal).performClick();
        appeal.findViewById(R.id.tv_appealType1).performClick();
        appeal.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入申诉原因", ShadowToast.getTextOfLatestToast());
        ((EditText) appeal.findViewById(R.id.et_appealContent)).setText("资料已补全");
        appeal.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "申诉成功".equals(ShadowToast.getTextOfLatestToast())));
        // The newest stored appeal is the one this test sent.
        List<JSONObject> appeals = TestBackend.stored("appeals");
        JSONObject kept = appeals.get(appeals.size() - 1);
        assertEquals("405", kept.getString("job_ids"));
        // Type "1" comes from choosing tv_appealType1.
        assertEquals("1", kept.getString("type"));
        assertEquals("资料已补全", kept.getString("content"));
    }

    /** Picks the state tab (1 ended, 2 failed review) and waits for its list to show positions. */
    private static Fragment showState(PositionManagementActivity manage, int state, Class<?> tab) {
        // The state title opens a popup; its ll_addItem child at index state is clicked. The wait
        // holds out for a fragment of the given class whose list has at least one row, so an empty
        // tab fails.
        manage.findViewById(R.id.tv_positionStateTitle).performClick();
        ViewGroup items = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_addItem);
        items.getChildAt(state).performClick();
        Fragment[] shown = new Fragment[1];
        assertTrue(TestBackend.waitFor(() -> {
            shown[0] = manage.getSupportFragmentManager().findFragmentById(R.id.fl_position_content);
            return tab.isInstance(shown[0]) && shown[0].getView() != null && rows(shown[0].getView().findViewById(R.id.mListView)) > 0;
        }));
        return shown[0];
    }

    /** Scrolled to its end, the recruiting and the ended list each ask their next page with the cursor (updateflag) their first page set. */
    @Test
    public void theNextPageOfAJobListSendsTheFirstPagesCursor() {
        login();
        // A copy-on-write list, so the listener can add bodies while the waitFor conditions
        // iterate over it without a ConcurrentModificationException.
        List<String> sent = new CopyOnWriteArrayList<>();
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            try {
                // A null body is kept as "", and AuthFailureError from getBody fails the test.
                sent.add(request.getBody() == null ? "" : new String(request.getBody(), StandardCharsets.UTF_8));
            } catch (AuthFailureError e) {
                throw new AssertionError(e);
            }
        };
        // The listener sees every request finished on the shared client until it is removed at the
        // end.
        HttpClientHolder.getClient().addRequestFinishedListener(listener);
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        // Waits for the recruiting list's first page before scrolling it.
        firstRecruitingRow(manage);
        for (int state = 0; state < 2; state++) {
            Fragment list = state == 0 ? manage.getSupportFragmentManager().findFragmentById(R.id.fl_position_content)
                    : showState(manage, 1, RecuritEndFragment.class);
            // Cleared so that only requests made after this list's first page are checked.
            sent.clear();
            XListView rows = list.getView().findViewById(R.id.mListView);
            // 60 px tall and 720 px wide, shorter than the rows, so there is something to scroll.
            rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 720, 60); // a list shorter than its rows, scrolled to its end
            // At most 100 steps of 50 px, stopping once the last item, footer included, is
            // visible; the cap bounds the loop if the end is never reached.
            for (int i = 0; i < 100 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
                rows.scrollListBy(50);
            }
            rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the scroll stops at the end
            // Waits for a second-page request, then requires one such body to carry a non-empty
            // updateflag; [^&]+ needs at least one character.
            assertTrue(TestBackend.waitFor(() -> sent.stream().anyMatch(body -> body.contains("page_pageno=2"))));
            assertTrue(sent.toString(), sent.stream().anyMatch(body -> body.contains("page_pageno=2") && body.matches(".*updateflag=[^&]+.*")));
        }
        HttpClientHolder.getClient().removeRequestFinishedListener(listener);
    }

    @Test
    public void endedAndFailedReviewTabsListTheirPositions() {
        login();
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        // Each state tab must show its own fragment class with at least one row.
        showState(manage, 1, RecuritEndFragment.class);
        showState(manage, 2, RecuritNoPassFragment.class);
    }

    /**
     * Precision marketing set up from a position's promotion is kept and shows on the row afterwards: with no end
     * time it is on until switched off; an end picked later keeps it on.
     */
    @Test
    public void precisionMarketingIsKeptAndShownOnThePosition() throws Exception {
        login();
        PrecisionMarketingActivity marketing = openPromotion();
        // The first recruiting row's promotion page names Android开发工程师.
        assertEquals("推广职位:Android开发工程师", ((TextView) marketing.findViewById(R.id.tv_marketingPosition)).getText().toString());
        ((EditText) marketing.findViewById(R.id.et_inputMyPrice)).setText("0.2");
        ((EditText) marketing.findViewById(R.id.et_inputDailyBudget)).setText("10");
        TextView stopTime = marketing.findViewById(R.id.tv_selectMarketingStopTime);
        assertEquals("", stopTime.getText().toString()); // no end time until one is picked
        marketing.findViewById(R.id.btn_save).performClick();
        // A save needs both the success toast and the page finishing.
        assertTrue(TestBackend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && marketing.isFinishing()));
        View row = firstRecruitingRow(Robolectric.buildActivity(PositionManagementActivity.class).setup().get());
        // The row is read from a newly built positions screen, so it reflects the saved promotion.
        assertTrue(((TextView) row.findViewById(R.id.tv_advertisementPrice)).getText().toString().startsWith("精准推广：推广中，出价0.2元/次"));

        PrecisionMarketingActivity withEnd = openPromotion();
        withEnd.findViewById(R.id.tv_selectMarketingStopTime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The stop-time field opens the app's DatePickerDialog, which must be showing.
        assertTrue(picker instanceof DatePickerDialog && picker.isShowing());
        // The dialog's first content child holds the date picker at index 0 and the confirm
        // control at index 2. Month 0 is January, and the year after the current one keeps the
        // date in the future.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.DatePicker) pickers.getChildAt(0)).updateDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 0, 15);
        pickers.getChildAt(2).performClick();
        withEnd.findViewById(R.id.btn_save).performClick();
        assertTrue(TestBackend.waitFor(withEnd::isFinishing));

        row = firstRecruitingRow(Robolectric.buildActivity(PositionManagementActivity.class).setup().get());
        // After saving with an end date, the promotion area stays visible and the price text is
        // unchanged.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_generalizeArea).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.tv_advertisementPrice)).getText().toString().startsWith("精准推广：推广中，出价0.2元/次"));
    }

    /** The precision marketing page of the first recruiting position, opened from its promotion choices. */
    private static PrecisionMarketingActivity openPromotion() {
        // Opens the first row's promotion choices and takes the precision marketing option, whose
        // started intent builds the page.
        firstRecruitingRow(Robolectric.buildActivity(PositionManagementActivity.class).setup().get())
                .findViewById(R.id.rl_positionEngage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_promotion).performClick();
        return Robolectric.buildActivity(PrecisionMarketingActivity.class, TestBackend.nextStarted()).setup().get();
    }

    @Test
    public void topPromotionTakesAtMostThreeKeywordsAndNeedsOne() throws Exception {
        login();
        firstRecruitingRow(Robolectric.buildActivity(PositionManagementActivity.class).setup().get())
                .findViewById(R.id.rl_positionEngage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_topPromotion).performClick();
        Intent intent = TestBackend.nextStarted();
        assertEquals(TopPromotionActivity.class.getName(), intent.getComponent().getClassName());
        // The top-promotion option passes the row's id 401 and a price of "5" as string extras.
        assertEquals("401", intent.getStringExtra("job_id"));
        assertEquals("5", intent.getStringExtra("topPromotionPrice"));
        TopPromotionActivity top = Robolectric.buildActivity(TopPromotionActivity.class, intent).setup().get();
        LinearLayout keywords = top.findViewById(R.id.ll_top_marketing_slect_time);
        // One keyword row to begin with; two adds make three, and the add button is then hidden,
        // which sets the limit.
        assertEquals(1, keywords.getChildCount());
        top.findViewById(R.id.iv_add_top_keywords).performClick();
        top.findViewById(R.id.iv_add_top_keywords).performClick();
        assertEquals(3, keywords.getChildCount());
        assertEquals(View.GONE, top.findViewById(R.id.iv_add_top_keywords).getVisibility());

        // With all keyword rows empty, the order is refused with a prompt.
        top.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入置顶关键词", ShadowToast.getTextOfLatestToast());
        // Each keyword row holds the keyword at child 0 and the days at child 1.
        LinearLayout first = (LinearLayout) keywords.getChildAt(0);
        ((EditText) first.getChildAt(0)).setText("Android");
        ((EditText) first.getChildAt(1)).setText("3");
        top.findViewById(R.id.btn_ok).performClick();
        // A filled row reaches payment, which stays unpaid; the screen does not finish.
        assertTrue(TestBackend.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!top.isFinishing());

        // Reopening with a saved top_list of one entry shows one keyword row.
        JSONArray saved = new JSONArray().put(new JSONObject().put("keyword", "安卓").put("days", "3"));
        intent.putExtra("top_list", saved.toString());
        TopPromotionActivity again = Robolectric.buildActivity(TopPromotionActivity.class, intent).setup().get();
        assertEquals(1, ((LinearLayout) again.findViewById(R.id.ll_top_marketing_slect_time)).getChildCount());
    }

    /** A number of days too large to read stops the order, rather than sending it without that row's keyword. */
    @Test
    public void topPromotionWithTooManyDaysIsNotSent() {
        login();
        TopPromotionActivity top = Robolectric.buildActivity(TopPromotionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TopPromotionActivity.class).putExtra("job_id", "401").putExtra("topPromotionPrice", "5")).setup().get();
        LinearLayout keywords = top.findViewById(R.id.ll_top_marketing_slect_time);
        top.findViewById(R.id.iv_add_top_keywords).performClick();
        // 30000000000 is larger than an int can hold (2147483647), while the first row is valid.
        String[][] rows = {{"Android", "3"}, {"Kotlin", "30000000000"}};
        for (int i = 0; i < rows.length; i++) {
            ((EditText) ((LinearLayout) keywords.getChildAt(i)).getChildAt(0)).setText(rows[i][0]);
            ((EditText) ((LinearLayout) keywords.getChildAt(i)).getChildAt(1)).setText(rows[i][1]);
        }
        // Clears earlier toasts so that only one raised by this click can satisfy the check.
        ShadowToast.reset();
        top.findViewById(R.id.btn_ok).performClick();
        // The oversized days value must stop the order with the days prompt.
        assertEquals("请输入置顶天数", ShadowToast.getTextOfLatestToast());
    }
}
