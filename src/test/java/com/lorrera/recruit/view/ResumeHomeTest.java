package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.lorrera.component.weight.DoubleSideSeekBar;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.widget.AppProtocolDialog;
import com.lorrera.recruit.view.adapater.HomePageResumeAdapter;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The Home tab: resumes recommended for the company's published positions, and their filter and its work address. */
@RunWith(RobolectricTestRunner.class)
public class ResumeHomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** Logs in as the seeded company account, as the login screen does, with location allowed. */
    static void login() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("intent_key_login_type", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText("hr_demo");
        ((EditText) login.findViewById(R.id.et_userPwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        TestBackend.nextStarted();
    }

    @Test
    public void homeTabRecommendsResumesForThePublishedPositions() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView resumes = main.findViewById(R.id.rv_resumeList);
        assertTrue(TestBackend.waitFor(() -> listsLinXiao(resumes)));
        // in Chongqing (the default location) the list can be sorted by distance
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_distanceTop).getVisibility());
        // the site's bulletin, and the account's missing personal certification, are put to the recruiter
        TextView bulletin = main.findViewById(R.id.tv_systemNotice);
        assertTrue(TestBackend.waitFor(() -> "公告：春节期间客服安排".contentEquals(bulletin.getText())));
        assertTrue(TestBackend.waitFor(() -> shown(com.lorrera.recruit.widget.CompanyInfoDialog.class, main) != null));

        // the home page's first page brought the terms that Settings shows
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_userProtocol).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppProtocolDialog);
    }

    /** A recruiter with terms waiting is asked to agree; once agreed (stored), the home page asks no more. */
    @Test
    public void recruiterAgreesToTheTermsOnce() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView first = main.findViewById(R.id.rv_resumeList);
        assertTrue(TestBackend.waitFor(() -> listsLinXiao(first) && shown(AppProtocolDialog.class, main) != null));
        Dialog terms = shown(AppProtocolDialog.class, main);
        assertTrue(((TextView) terms.findViewById(R.id.tv_protocol)).getText().toString().startsWith("欢迎使用招聘服务"));
        terms.findViewById(R.id.tv_agreeProtocol).performClick();
        terms.findViewById(R.id.btn_submit).performClick();
        assertFalse(terms.isShowing());

        // once the server holds the agreement (it goes out beside other requests), the next home page asks no more
        assertTrue(TestBackend.waitFor(() -> "0".equals(needAgreement())));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView resumes = again.findViewById(R.id.rv_resumeList);
        assertTrue(TestBackend.waitFor(() -> listsLinXiao(resumes)));
        assertNull(shown(AppProtocolDialog.class, again));
    }

    /** The dialog of this type shown over the activity, or null: the home page's dialogs come in the order their answers do. */
    private static Dialog shown(Class<? extends Dialog> type, Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                return dialog;
            }
        }
        return null;
    }

    /** need_agreement as the recruiter's own get_refresh_info answers it now. */
    private static String needAgreement() {
        AtomicReference<String> answer = new AtomicReference<>();
        NetWorkRequestUtils.request(null, "get_refresh_info", null, answer::set);
        TestBackend.waitFor(() -> answer.get() != null);
        try {
            JSONObject data = new JSONObject(answer.get()).optJSONObject("data");
            return data == null ? "" : data.optString("need_agreement");
        } catch (JSONException e) {
            return "";
        }
    }

    private static boolean listsLinXiao(RecyclerView resumes) {
        for (int i = 0; resumes.getAdapter() != null && i < ((HomePageResumeAdapter) resumes.getAdapter()).getData().size(); i++) {
            if ("林晓".equals(((HomePageResumeAdapter) resumes.getAdapter()).getData().get(i).optString("user_name"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorted by distance from the position's work address, the seeker living nearest comes first with the distance;
     * a seeker of another job family is not recommended.
     */
    @Test
    public void distanceSortPutsTheNearestSeekerOfThePositionsFamilyFirst() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000631").getString("token"));
        TestBackend.request("save_resume", "part", "basic", "user_name", "邓近", "sex", "1");
        TestBackend.request("save_resume", "part", "expect", "jobsort_ids", "0101");
        TestBackend.request("save_resume", "part", "curAddress", "address", "丰泽区东海大街3号", "map_x", "118.6450", "map_y", "24.8890");
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000632").getString("token"));
        TestBackend.request("save_resume", "part", "basic", "user_name", "罗远", "sex", "1");
        TestBackend.request("save_resume", "part", "expect", "jobsort_ids", "0201"); // family 02, though "0201" holds "01"
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView resumes = main.findViewById(R.id.rv_resumeList);
        assertTrue(TestBackend.waitFor(() -> listsLinXiao(resumes)));

        main.findViewById(R.id.tv_distanceTop).performClick();
        assertTrue(TestBackend.waitFor(() -> {
            java.util.List<org.json.JSONObject> data = ((HomePageResumeAdapter) resumes.getAdapter()).getData();
            return !data.isEmpty() && "邓近".equals(data.get(0).optString("user_name")) && data.get(0).optString("distance").endsWith("km");
        }));
        for (org.json.JSONObject row : ((HomePageResumeAdapter) resumes.getAdapter()).getData()) {
            assertTrue(!"罗远".equals(row.optString("user_name")));
        }
    }

    /**
     * An age range chosen in the filter leaves out the resumes outside it, a range of years of work those outside
     * that; a resume written in the app by the age, years and degree the server works out of it, which its row shows
     * with the salary picked for its intention in words.
     */
    @Test
    public void homeListKeepsOnlyTheResumesInTheChosenAgeRange() throws Exception {
        com.app.lorrera.activity.ResumeBaseInfoActivityTest.writeResume("13900004202", "邱远", 33, "本科", 6);
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView resumes = main.findViewById(R.id.rv_resumeList);
        assertTrue(TestBackend.waitFor(() -> listsLinXiao(resumes)));
        filter(main, R.id.dss_ageSeekBar, 30, 40);
        assertTrue(TestBackend.waitFor(() -> !listsLinXiao(resumes) && row(resumes, "邱远") != null)); // she is 26
        View qiu = row(resumes, "邱远");
        assertEquals("33 6年 本科", ((TextView) qiu.findViewById(R.id.tv_age)).getText() + " "
                + ((TextView) qiu.findViewById(R.id.tv_work_years)).getText() + " " + ((TextView) qiu.findViewById(R.id.tv_edu)).getText());
        assertEquals("6000及以上", ((TextView) qiu.findViewById(R.id.tv_salary)).getText().toString()); // the salary in words, not its code
        filter(main, R.id.dss_experienceSeekBar, 7, 10);
        assertTrue(TestBackend.waitFor(() -> row(resumes, "邱远") == null));
    }

    /** Sets a range of the home's filter screen and confirms it. */
    private static void filter(MainActivity main, int bar, int low, int high) {
        main.findViewById(R.id.tv_recommendSelectOther).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        RecommendFilterActivity filter = Robolectric.buildActivity(RecommendFilterActivity.class, open).setup().get();
        ((DoubleSideSeekBar) filter.findViewById(bar)).setValues(low, high);
        filter.findViewById(R.id.btn_ok).performClick();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    /** The row of the seeker of that name, scrolled into view; null when the list has none. */
    private static View row(RecyclerView resumes, String name) {
        HomePageResumeAdapter adapter = (HomePageResumeAdapter) resumes.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getData().size(); i++) {
            if (name.equals(adapter.getData().get(i).optString("user_name"))) {
                resumes.scrollToPosition(adapter.getHeaderLayoutCount() + i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        }
        for (int i = 0; i < resumes.getChildCount(); i++) {
            TextView shown = resumes.getChildAt(i).findViewById(R.id.tv_name);
            if (shown != null && name.contentEquals(shown.getText())) {
                return resumes.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void filterKeepsTheChosenAgeRangeAndLeavesUntouchedBoundsOpen() {
        HashMap<String, String> current = new HashMap<>();
        current.put("selectedAgeMin", "20");
        current.put("selectedAgeMax", "30");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendFilterActivity.class)
                .putExtra("intent_filter_condition", current);
        RecommendFilterActivity filter = Robolectric.buildActivity(RecommendFilterActivity.class, intent).setup().get();
        // each bar is titled, its range in its unit beside the title
        assertEquals("年龄(20岁 - 30岁) 期望薪资(1千 - 不限) 工作年限(应届生 - 不限) 学历(初中 - 博士)",
                String.join(" ", ResumeSearchTest.titled(filter.getWindow().getDecorView(), R.id.tv_ageText),
                        ResumeSearchTest.titled(filter.getWindow().getDecorView(), R.id.tv_salaryText),
                        ResumeSearchTest.titled(filter.getWindow().getDecorView(), R.id.tv_experienceText),
                        ResumeSearchTest.titled(filter.getWindow().getDecorView(), R.id.tv_degreeText)));
        // below the scrolling bars, 确定 stands whole on screen
        View ok = filter.findViewById(R.id.btn_ok);
        int[] okAt = new int[2];
        ok.getLocationOnScreen(okAt);
        assertTrue(ok.isShown() && okAt[1] + ok.getHeight() <= filter.getResources().getDisplayMetrics().heightPixels);
        filter.findViewById(R.id.btn_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        @SuppressWarnings("unchecked")
        HashMap<String, String> chosen = (HashMap<String, String>) shadowOf(filter).getResultIntent().getSerializableExtra("result");
        assertEquals("20", chosen.get("selectedAgeMin"));
        assertEquals("30", chosen.get("selectedAgeMax"));
        assertEquals("", chosen.get("minSalary"));
        assertEquals("", chosen.get("maxDegree"));
        assertTrue(filter.isFinishing());
    }

    /** Whether the list, sorted by distance, puts the first seeker before the second. */
    private static boolean nearer(RecyclerView resumes, String first, String second) {
        String order = "";
        for (org.json.JSONObject row : ((HomePageResumeAdapter) resumes.getAdapter()).getData()) {
            order += row.optString("distance").isEmpty() ? "" : row.optString("user_name") + ",";
        }
        return order.contains(first + ",") && order.indexOf(first + ",") < order.indexOf(second + ",");
    }

    /** 推荐地点 opened from the home's address line, with this address listed ticked and 新增 and 保存 offered. */
    private static HomePageAddressActivity openAddresses(MainActivity main, String ticked) {
        main.findViewById(R.id.tv_selectedAddress).performClick();
        HomePageAddressActivity screen = Robolectric.buildActivity(HomePageAddressActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View row = addressRow(screen, ticked);
        assertEquals(R.mipmap.enp_tick_on_icon, shadowOf(((ImageView) row.findViewById(R.id.iv_selectIcon)).getDrawable()).getCreatedFromResId());
        assertTrue(screen.getTitleRight().isShown() && screen.findViewById(R.id.btn_saveNewAddress).isShown());
        return screen;
    }

    /** The row of the address screen's list that shows the address, once it shows; else null. */
    private static View addressRow(HomePageAddressActivity screen, String address) {
        ListView list = screen.findViewById(R.id.listView);
        View[] row = new View[1];
        TestBackend.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View one = list.getAdapter().getView(i, null, list);
                row[0] = ((TextView) one.findViewById(R.id.tv_address)).getText().toString().equals(address) ? one : row[0];
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static void seekerLivingAt(String phone, String name, String x, String y) throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin(phone).getString("token"));
        TestBackend.request("save_resume", "part", "basic", "user_name", name, "sex", "1");
        TestBackend.request("save_resume", "part", "expect", "jobsort_ids", "0101");
        TestBackend.request("save_resume", "part", "curAddress", "address", name, "map_x", x, "map_y", y);
    }

    /** A new work address is saved; picked again, it sorts 附近 from its own point; another tab sorts from its position's address. */
    @Test
    public void nearbySortsFromThePickedAddressAndFromEachTabsWorkAddress() throws Exception {
        seekerLivingAt("13970330201", "许泉", "118.3900", "24.9600"); // 25 km from the company, 丰泽区东海大街1号
        seekerLivingAt("13970330202", "陈沪", "121.5050", "31.2360");
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView resumes = main.findViewById(R.id.rv_resumeList);
        assertTrue(TestBackend.waitFor(() -> listsLinXiao(resumes) && HomePageFragment.sReleasedJobs.size() > 1));
        main.findViewById(R.id.tv_distanceTop).performClick();
        assertTrue(TestBackend.waitFor(() -> nearer(resumes, "许泉", "陈沪")));

        // with no address saved yet, the position's current one (its company's) is listed ticked, and 新增 is offered
        HomePageAddressActivity adding = openAddresses(main, "丰泽区东海大街1号");
        Intent open = adding.getIntent();
        adding.getTitleRight().performClick();
        Intent search = shadowOf(adding).getNextStartedActivity();
        assertEquals(PoiSearchActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(adding).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra("address", "浦东新区世纪大道100号").putExtra("short_address", "世纪大道").putExtra("latitude", "31.2360").putExtra("longitude", "121.5050"));
        assertTrue(addressRow(adding, "浦东新区世纪大道100号") != null);
        // picked again from the saved list, the address brings its own point back
        HomePageAddressActivity picking = Robolectric.buildActivity(HomePageAddressActivity.class, open).setup().get();
        addressRow(picking, "浦东新区世纪大道100号").performClick();
        picking.findViewById(R.id.btn_saveNewAddress).performClick();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(picking).getResultIntent());
        TextView address = main.findViewById(R.id.tv_selectedAddress);
        assertTrue(TestBackend.waitFor(() -> nearer(resumes, "陈沪", "许泉") && "世纪大道".contentEquals(address.getText())));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ti_advertisingJobTop)).getChildAt(0);
        tabs.getChildAt(1).performClick(); // 测试工程师, at the company's address
        assertTrue(TestBackend.waitFor(() -> nearer(resumes, "许泉", "陈沪") && "丰泽区东海大街1号".contentEquals(address.getText())));
    }

    /** A company registered in the app lists the address typed on the register page ticked, and adds a first work address, ticked. */
    @Test
    public void registeredCompanyAddsAFirstWorkAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("intent_key_login_type", 1)).setup().get();
        login.findViewById(R.id.tv_notice).performClick();
        X5WebViewActivity register = Robolectric.buildActivity(X5WebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        PositionsTest.submitPage(register, "company_name", "重庆渝新商贸有限公司", "address", "渝中区邹容路68号",
                "account_user_name", "yuxin_hr" + System.currentTimeMillis() % 100000, "password", "abc123");
        Robolectric.buildActivity(LoginActivity.class, TestBackend.nextStarted()).setup().get().findViewById(R.id.btn_login).performClick();
        TestBackend.nextStarted();
        PositionsTest.publish("station", "店长");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View nearby = main.findViewById(R.id.tv_distanceTop);
        assertTrue(TestBackend.waitFor(nearby::isShown));
        nearby.performClick();
        TextView where = main.findViewById(R.id.tv_selectedAddress);
        assertTrue(TestBackend.waitFor(() -> where.isShown() && "渝中区邹容路68号".contentEquals(where.getText())));
        HomePageAddressActivity screen = openAddresses(main, "渝中区邹容路68号");
        Intent open = screen.getIntent();

        screen.getTitleRight().performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        PoiSearchActivity poi = Robolectric.buildActivity(PoiSearchActivity.class, search).setup().get();
        ((EditText) poi.findViewById(R.id.et_address)).setText("洪崖洞");
        ViewGroup found = poi.findViewById(R.id.ll_addressArea);
        assertTrue(TestBackend.waitFor(() -> found.getChildCount() > 0 && found.getChildAt(0).findViewById(R.id.tv_detail).getTag() != null));
        found.getChildAt(0).performClick();
        shadowOf(screen).receiveResult(search, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
        View added = addressRow(screen, "重庆市-渝中区-嘉陵江滨江路");
        assertEquals(R.mipmap.enp_tick_on_icon, shadowOf(((ImageView) added.findViewById(R.id.iv_selectIcon)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.btn_saveNewAddress).performClick();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(TestBackend.waitFor(() -> "渝中区-嘉陵江滨江路".contentEquals(where.getText())));
    }

    @Test
    public void feedbackOnARecommendedResumeNeedsAReason() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView resumes = main.findViewById(R.id.rv_resumeList);
        View[] row = new View[1];
        assertTrue(TestBackend.waitFor(() -> {
            for (int i = 0; i < resumes.getChildCount(); i++) {
                if (resumes.getChildAt(i).findViewById(R.id.iv_feedback) != null) {
                    row[0] = resumes.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        row[0].findViewById(R.id.iv_feedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.tv_ok).performClick();
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ((CheckBox) feedback.findViewById(R.id.cb_notMatch)).setChecked(true);
        feedback.findViewById(R.id.tv_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> !feedback.isShowing()));
    }

    @Test
    public void whoViewedListsTheSeekerWhoOpenedAPosition() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        TestBackend.request("set_jobvisit_history&job_flag=401&foot_flag=1");
        UserPreferences.setTokens(TestBackend.seekerLogin("13970530301").getString("token")); // one who hid the resume
        TestBackend.request("save_resume", "part", "basic", "user_name", "隐简", "sex", "1");
        TestBackend.request("set_open&open_mode=0");
        TestBackend.request("set_jobvisit_history&job_flag=401&foot_flag=1");
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> !HomePageFragment.sReleasedJobs.isEmpty()));
        main.findViewById(R.id.rl_whoLookMeTop).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        WhoLookMeActivity who = Robolectric.buildActivity(WhoLookMeActivity.class, open).setup().get();
        assertTrue(TestBackend.waitFor(() -> viewer(who, "林晓") != null && viewer(who, "隐简") != null));
        TextView viewed = viewer(who, "林晓").findViewById(R.id.tv_lastSeeJob);
        assertEquals("查看职位：Android开发工程师", viewed.getVisibility() == View.VISIBLE ? viewed.getText().toString() : "");
        assertEquals(View.VISIBLE, viewer(who, "隐简").findViewById(R.id.tv_resumeHide).getVisibility()); // 简历已隐藏
        // the position filter offers the open positions by name; the one picked titles the list
        who.findViewById(R.id.tv_whoPositionTitle).performClick();
        ViewGroup jobs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_selectItemLayout);
        for (int i = jobs.getChildCount() - 1; i >= 0; i--) {
            if ("Android开发工程师".equals(((TextView) jobs.getChildAt(i)).getText().toString())) {
                jobs.getChildAt(i).performClick();
            }
        }
        assertEquals("Android开发工程师", ((TextView) who.findViewById(R.id.tv_whoPositionTitle)).getText().toString());
    }

    /** The row of 谁看过我's list that shows the seeker of that name; null while it has none. */
    private static View viewer(WhoLookMeActivity who, String name) {
        ListView list = who.findViewById(R.id.mListView);
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) {
                return row;
            }
        }
        return null;
    }

    /**
     * A seeker who wrote two work experiences in the app shows the latest (至今, begun a year ago) as 最近职位 with how
     * long it lasts, on the home's 推荐 row and, having opened a position, in 谁看过我; one who wrote none shows none.
     */
    @Test
    public void homeRowsAndWhoViewedShowTheLatestJob() throws Exception {
        com.app.lorrera.activity.ResumeBaseInfoActivityTest.writeResume("13900005301", "骆川", 30, "本科", 5);
        com.app.lorrera.activity.ResumeWorkActivityTest.addWork("泉州海湾科技有限公司", "测试工程师", 4, 1);
        com.app.lorrera.activity.ResumeWorkActivityTest.addWork("晋江鞋业制造有限公司", "安卓开发组长", 1, null);
        TestBackend.request("set_jobvisit_history&job_flag=401&foot_flag=1");
        com.app.lorrera.activity.ResumeBaseInfoActivityTest.writeResume("13900005302", "骆山", 24, "本科", 1);
        TestBackend.request("set_jobvisit_history&job_flag=401&foot_flag=1");
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView resumes = main.findViewById(R.id.rv_resumeList);
        assertTrue(TestBackend.waitFor(() -> listsLinXiao(resumes)));
        filter(main, R.id.dss_ageSeekBar, 20, 31); // our two among the few of those ages, whatever other tests wrote
        assertTrue(TestBackend.waitFor(() -> row(resumes, "骆川") != null && row(resumes, "骆山") != null));
        assertEquals("最近职位：安卓开发组长(1年)", ((TextView) row(resumes, "骆川").findViewById(R.id.tv_last_job_and_years)).getText().toString());
        assertEquals("", ((TextView) row(resumes, "骆山").findViewById(R.id.tv_last_job_and_years)).getText().toString());
        assertEquals(View.GONE, row(resumes, "骆川").findViewById(R.id.tv_resume_refresh_time).getVisibility()); // 推荐 shows no time

        main.findViewById(R.id.rl_whoLookMeTop).performClick();
        WhoLookMeActivity who = Robolectric.buildActivity(WhoLookMeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> viewer(who, "骆川") != null && viewer(who, "骆山") != null));
        assertEquals("最近职位：安卓开发组长(1年)", ((TextView) viewer(who, "骆川").findViewById(R.id.tv_last_job_and_years)).getText().toString());
        assertEquals("", ((TextView) viewer(who, "骆山").findViewById(R.id.tv_last_job_and_years)).getText().toString());
        showsTodaysTime(viewer(who, "骆川"));
    }

    /** A resume row shows its time, when the resume was last saved: today, for one written in the test. */
    static void showsTodaysTime(View row) {
        TextView time = row.findViewById(R.id.tv_resume_refresh_time);
        String shown = time.getVisibility() == View.VISIBLE ? time.getText().toString() : "";
        assertTrue(shown, shown.startsWith(java.time.LocalDate.now() + " "));
    }
}
