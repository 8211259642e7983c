package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.ResumeBaseInfoActivity;
import com.app.lorrera.activity.ResumeBaseInfoActivityTest;
import com.app.lorrera.utils.FileTransfer;
import com.app.lorrera.utils.UserPreferences;
import com.lorrera.component.weight.DoubleSideSeekBar;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.view.adapater.JSONQuickAdapter;
import com.lorrera.recruit.widget.CommonCodeMultiSelectActivity;
import com.lorrera.recruit.widget.CommonDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

/** Finding candidates by keyword, with the search history, and by combined conditions. */
@RunWith(RobolectricTestRunner.class)
public class ResumeSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void keywordSearchFindsTheSeekerAndIsKeptInTheHistory() {
        ResumeHomeTest.login();
        // the history starts empty, also when Surefire reruns this test after a first run kept its search
        new File(FilePaths.findSearchResumeConditionFile).delete();
        SearchResumeActivity search = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.rl_searchHistoryTitle).getVisibility());
        ((EditText) search.findViewById(R.id.et_titleSearch)).setText("测试");
        search.findViewById(R.id.tv_searchResume).performClick();
        Intent results = TestBackend.nextStarted();
        assertEquals(FindSearchResumeActivity.class.getName(), results.getComponent().getClassName());
        assertTrue(search.isFinishing());

        FindSearchResumeActivity found = Robolectric.buildActivity(FindSearchResumeActivity.class, results).setup().get();
        assertNotNull(((TextView) found.findViewById(R.id.tv_lastJob)).getCompoundDrawables()[2]);
        ListView list = found.findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // the last-job filter's position field starts empty, with its hint
        found.findViewById(R.id.ll_lastJob).performClick();
        TextView lastJob = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_inputJob);
        assertEquals("", lastJob.getText().toString());

        SearchResumeActivity again = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_searchHistoryTitle).getVisibility());
        assertEquals("测试", ((TextView) again.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void tappingAPositionSearchesByItsConditions() {
        ResumeHomeTest.login();
        SearchResumeActivity search = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        RecyclerView jobs = search.findViewById(R.id.rv_advertisingJob);
        assertTrue(TestBackend.waitFor(() -> jobs.getChildCount() > 0));
        jobs.getChildAt(0).performClick();
        FindSearchResumeActivity found = Robolectric.buildActivity(FindSearchResumeActivity.class, TestBackend.nextStarted()).setup().get();
        ListView list = found.findViewById(R.id.mListView);
        // the position's saved search sends its unset ages as 0, which bounds nothing
        assertTrue(TestBackend.waitFor(() -> list.isShown() && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
    }

    /**
     * Six seekers of our own, written as the resume form sends them (name, sex, height, degree code, job
     * state); 滤选甲 also uploads a head photo as the form does. Their names share the word 滤选.
     */
    private static void sixSeekers() throws Exception {
        if (seeded) {
            return;
        }
        String[][] seekers = {{"13970410001", "滤选甲", "1", "170", "06", "1"}, {"13970410002", "滤选乙", "2", "165", "05", "2"},
                {"13970410003", "滤选丙", "1", "180", "07", "1"}, {"13970410004", "滤选丁", "2", "158", "06", "4"},
                {"13970410005", "滤选戊", "1", "172", "02", "3"}, {"13970410006", "滤选己", "2", "175", "08", "1"}};
        for (String[] one : seekers) {
            UserPreferences.setTokens(TestBackend.seekerLogin(one[0]).getString("token"));
            TestBackend.request("save_resume", "part", "basic", "user_name", one[1], "sex", one[2], "stature", one[3],
                    "degree_id", one[4], "job_state_id", one[5]);
            if (one[1].equals("滤选甲")) {
                File head = File.createTempFile("head", ".png");
                Files.write(head.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
                AtomicBoolean sent = new AtomicBoolean();
                FileTransfer.uploadFile(head.getPath(), ResumeBaseInfoActivity.class.getSimpleName(),
                        new Handler(Looper.getMainLooper(), msg -> {
                            sent.set(msg.what == 257);
                            return true;
                        }));
                assertTrue(TestBackend.waitFor(sent::get));
            }
        }
        seeded = true;
    }

    private static boolean seeded;

    /** The talent list for the keyword 滤选, reached by typing it into the search as a recruiter. */
    private static FindSearchResumeActivity searchOurSeekers() throws Exception {
        sixSeekers();
        return search("滤选", "甲乙丙丁戊己");
    }

    /** The talent list for a keyword typed into the search as a recruiter, once it lists the given seekers. */
    private static FindSearchResumeActivity search(String keyword, String seekers) throws Exception {
        ResumeHomeTest.login();
        SearchResumeActivity search = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_titleSearch)).setText(keyword);
        search.findViewById(R.id.tv_searchResume).performClick();
        FindSearchResumeActivity found = Robolectric.buildActivity(FindSearchResumeActivity.class, TestBackend.nextStarted()).setup().get();
        assertTrue(TestBackend.waitFor(() -> lists(found, seekers)));
        return found;
    }

    /**
     * Whether the talent list shows exactly these of our seekers (滤选 and the last character of each name):
     * the list is hidden from a new search until its answer comes.
     */
    private static boolean lists(FindSearchResumeActivity found, String seekers) {
        ListView list = found.findViewById(R.id.mListView);
        if (!list.isShown()) {
            return false;
        }
        Set<String> shown = new TreeSet<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString().substring(2));
        }
        Set<String> wanted = new TreeSet<>();
        for (char one : seekers.toCharArray()) {
            wanted.add(String.valueOf(one));
        }
        return shown.equals(wanted);
    }

    /** Opens a condition tab's popup and returns its content once laid out. */
    private static View popup(FindSearchResumeActivity found, int tab) {
        found.findViewById(tab).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(TestBackend.waitFor(() -> content.findViewById(R.id.btn_ok).getHeight() > 0));
        return content;
    }

    /** Drags a bar's thumb from one value to another as a finger does (the thumbs are 20dp wide, inset by their width). */
    static void drag(DoubleSideSeekBar bar, int from, int to) {
        float thumb = bar.dpToPx(bar.getContext(), 20);
        float step = (bar.getWidth() - 2 * thumb) / (bar.getBigValue() - bar.getSmallValue());
        float y = bar.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            int value = i == 0 ? from : to;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], thumb + (value - bar.getSmallValue()) * step, y, 0));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A range's line with the title that stands before it. */
    static String titled(View root, int id) {
        return ((TextView) ((ViewGroup) root.findViewById(id).getParent()).getChildAt(0)).getText() + text(root, id);
    }

    /** Taps the option of a 更多 choice row (性别, 头像/生活照, 求职状态) with this name. */
    private static void choose(View more, String name) {
        ViewGroup rows = more.findViewById(R.id.ll_moreSelectCondition);
        for (int i = 1; i < rows.getChildCount(); i++) {
            ViewGroup options = (ViewGroup) ((ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(1)).getChildAt(0);
            for (int j = 0; j < options.getChildCount(); j++) {
                if (name.contentEquals(((TextView) options.getChildAt(j)).getText())) {
                    options.getChildAt(j).performClick();
                }
            }
        }
    }

    /** Chooses in 更多 after 清空 and presses 确定. */
    private static void moreWith(FindSearchResumeActivity found, String option) {
        View more = popup(found, R.id.ll_moreCondition);
        more.findViewById(R.id.btn_clear).performClick();
        choose(more, option);
        more.findViewById(R.id.btn_ok).performClick();
    }

    /** 更多: 学历, 年龄 and 身高 open at 不限 and send no bound; 大专 and above, 25–35 岁 and 160–175 cm are picked on the bars and sent. */
    @Test
    public void moreConditionsBarsOpenUnrestrictedAndSendThePickedRanges() throws Exception {
        FindSearchResumeActivity found = searchOurSeekers();
        View more = popup(found, R.id.ll_moreCondition);
        assertEquals("学历(不限)年龄(不限)身高(不限)", titled(more, R.id.tv_degreeText) + titled(more, R.id.tv_ageText) + titled(more, R.id.tv_heightText));
        more.findViewById(R.id.btn_ok).performClick();
        // none of our seekers states an age, and 滤选戊 has only 高中: a bound on either would leave them out
        assertTrue(TestBackend.waitFor(() -> lists(found, "甲乙丙丁戊己")));

        more = popup(found, R.id.ll_moreCondition);
        drag(more.findViewById(R.id.dss_degreeSeekBar), 1, 4);
        drag(more.findViewById(R.id.dss_ageSeekBar), 16, 25);
        drag(more.findViewById(R.id.dss_ageSeekBar), 65, 35);
        drag(more.findViewById(R.id.dss_heightSeekBar), 150, 160);
        drag(more.findViewById(R.id.dss_heightSeekBar), 220, 175);
        assertEquals("(大专 - 博士)(25岁 - 35岁)(160cm - 175cm)", text(more, R.id.tv_degreeText) + text(more, R.id.tv_ageText) + text(more, R.id.tv_heightText));
        more.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "暂无信息".equals(text(found.getWindow().getDecorView(), R.id.tv_loading_first)))); // the age bound leaves out all

        more = popup(found, R.id.ll_moreCondition);
        drag(more.findViewById(R.id.dss_ageSeekBar), 25, 16);
        drag(more.findViewById(R.id.dss_ageSeekBar), 35, 65);
        assertEquals("(不限)", text(more, R.id.tv_ageText));
        more.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> lists(found, "甲乙己"))); // 大专 to 博士 (己), 160 to 175 cm
    }

    /** 性别, 头像/生活照 and 求职状态 each narrow the talent list to those of our seekers who meet them. */
    @Test
    public void sexPhotoAndJobStateNarrowTheTalentList() throws Exception {
        FindSearchResumeActivity found = searchOurSeekers();
        moreWith(found, "男");
        assertTrue(TestBackend.waitFor(() -> lists(found, "甲丙戊")));
        moreWith(found, "有");
        assertTrue(TestBackend.waitFor(() -> lists(found, "甲")));
        moreWith(found, "不在职，正在找工作");
        assertTrue(TestBackend.waitFor(() -> lists(found, "甲丙己")));
    }

    /** 求职状态: a seeker who saved 在职，有更好的机会才考虑 in the app is found by that state. */
    @Test
    public void jobStateFindsTheSeekerWhoSavedIt() throws Exception {
        ResumeBaseInfoActivityTest.writeBasicInfo("13970420001", "择机庚", 30, "本科", 6);
        ResumeBaseInfoActivityTest.saveJobState("在职，有更好的机会才考虑");
        FindSearchResumeActivity found = search("择机庚", "庚");
        moreWith(found, "在职，有更好的机会才考虑");
        assertTrue(TestBackend.waitFor(() -> lists(found, "庚")));
    }

    /**
     * 搜索简历's row shows the one work experience a seeker wrote in the app (begun three years ago, left one year ago)
     * as 最近职位 with how long it lasted; the rows of our seekers, who wrote none, show none.
     */
    @Test
    public void rowsShowTheLatestJobAndNoneMadeUp() throws Exception {
        ResumeBaseInfoActivityTest.writeBasicInfo("13970530001", "近职庚", 28, "本科", 4);
        com.app.lorrera.activity.ResumeWorkActivityTest.addWork("泉州海湾科技有限公司", "测试工程师", 3, 1);
        ListView list = search("近职庚", "庚").findViewById(R.id.mListView);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("最近职位：测试工程师(2年)", text(row, R.id.tv_last_job_and_years));
        ResumeHomeTest.showsTodaysTime(row);
        ListView ours = searchOurSeekers().findViewById(R.id.mListView);
        for (int i = ours.getHeaderViewsCount(); i < ours.getAdapter().getCount() - ours.getFooterViewsCount(); i++) {
            assertEquals("", text(ours.getAdapter().getView(i, null, ours), R.id.tv_last_job_and_years));
        }
    }

    /** 最近职位: years of work on an opaque popup; the untouched range (应届生 - 不限) keeps every resume. */
    @Test
    public void lastJobReadsInYearsAndItsUntouchedRangeKeepsAll() throws Exception {
        FindSearchResumeActivity found = searchOurSeekers();
        View lastJob = popup(found, R.id.ll_lastJob);
        assertTrue(lastJob.getBackground() != null && lastJob.getBackground().getOpacity() == PixelFormat.OPAQUE);
        assertEquals("工作年限(应届生 - 不限)", titled(lastJob, R.id.tv_selectExperience));
        lastJob.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> lists(found, "甲乙丙丁戊己")));

        lastJob = popup(found, R.id.ll_lastJob);
        drag(lastJob.findViewById(R.id.dss_workExperience), 0, 3);
        drag(lastJob.findViewById(R.id.dss_workExperience), 11, 5);
        assertEquals("(3年 - 5年)", text(lastJob, R.id.tv_selectExperience));
        lastJob.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "暂无信息".equals(text(found.getWindow().getDecorView(), R.id.tv_loading_first)))); // none has worked yet
    }

    /** A search needs a condition; a keyword with 最低学历 大专 and no sex (sent as 0, 不限) lists our seekers but 滤选戊 (高中), and 男 or 女 narrows it; each row shows its seeker's sex icon. */
    @Test
    public void combinedSearchNeedsAConditionAndSendsThePickedCodes() throws Exception {
        ResumeHomeTest.login();
        FindSearchResumeEditConditionActivity edit = Robolectric.buildActivity(FindSearchResumeEditConditionActivity.class).setup().get();
        edit.findViewById(R.id.btn_search).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertNull(shadowOf(edit).getNextStartedActivity());

        edit.findViewById(R.id.rl_address).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("data", "[{'code':'0501','name':'丰泽区'},{'code':'0502','name':'鲤城区'}]"));
        edit.findViewById(R.id.btn_search).performClick();

        Intent results = shadowOf(edit).getNextStartedActivity();
        assertEquals(FindSearchResumeActivity.class.getName(), results.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) results.getSerializableExtra("param_map");
        assertEquals("0501,0502", params.get("cur_areas"));
        assertEquals("丰泽区+鲤城区", params.get("str"));

        sixSeekers();
        for (String[] sexAndFound : new String[][]{{"", "甲乙丙丁己"}, {"男", "甲丙"}, {"女", "乙丁己"}}) {
            FindSearchResumeEditConditionActivity combined = Robolectric.buildActivity(FindSearchResumeEditConditionActivity.class).setup().get();
            ((EditText) combined.findViewById(R.id.et_keywords)).setText("滤选");
            combined.findViewById(R.id.rl_minEdu).performClick();
            ResumeBaseInfoActivityTest.pick(R.id.wheelView1, "大专");
            if (!sexAndFound[0].isEmpty()) {
                combined.findViewById(sexAndFound[0].equals("男") ? R.id.cb_sexMan : R.id.cb_sexWomen).performClick();
            }
            combined.findViewById(R.id.btn_search).performClick();
            FindSearchResumeActivity found = Robolectric.buildActivity(FindSearchResumeActivity.class, shadowOf(combined).getNextStartedActivity()).setup().get();
            assertTrue(TestBackend.waitFor(() -> lists(found, sexAndFound[1])));
            ListView list = found.findViewById(R.id.mListView);
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                View row = list.getAdapter().getView(i, null, list); // a man's row (甲, 丙) shows the male sex icon, a woman's the female
                assertEquals("甲丙".contains(text(row, R.id.tv_name).substring(2)) ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon,
                        shadowOf(((ImageView) row.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
                // 滤选甲's head is the photo uploaded (the view's tag names the photo it loads), the others' their default
                assertEquals(text(row, R.id.tv_name).endsWith("甲"), row.findViewById(R.id.iv_header).getTag().toString().contains("/files/"));
            }
        }
    }

    /** 工作地点: a search's work address shows picked in its popup, also where the cached area list was cut short. */
    @Test
    public void savedWorkAddressIsPickedOverACutCache() throws Exception {
        ResumeHomeTest.login();
        File cache = new File(FilePaths.searchHopeWorkAddressFile);
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), "{\"success\":true,\"data\":{\"area_da".getBytes());
        HashMap<String, String> saved = new HashMap<>();
        saved.put("address_not_empty", "1");
        saved.put("exp_areas", "030102");
        saved.put("exp_name", "大坪");
        saved.put("address_index", "[{\"first_index\":2,\"second_index\":0,\"three_index\":1}]");
        FindSearchResumeActivity found = Robolectric.buildActivity(FindSearchResumeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindSearchResumeActivity.class).putExtra("param_map", saved)).setup().get();
        RecyclerView right = popup(found, R.id.ll_jobAddress).findViewById(R.id.rv_right);
        assertTrue(TestBackend.waitFor(() -> right.getAdapter().getItemCount() > 1
                && "1".equals(((JSONQuickAdapter<?>) right.getAdapter()).getData().get(1).optString("is_select"))));
    }

    /** A chip of the earlier pick is taken off in the picker before its list has come; the other stays. */
    @Test
    public void earlierPickIsTakenOffBeforeTheListComes() {
        ResumeHomeTest.login();
        FindSearchResumeEditConditionActivity edit = Robolectric.buildActivity(FindSearchResumeEditConditionActivity.class).setup().get();
        edit.findViewById(R.id.rl_address).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("data", "[{'code':'350503','name':'丰泽区'},{'code':'350502','name':'鲤城区'}]"));
        edit.findViewById(R.id.rl_address).performClick();
        CommonCodeMultiSelectActivity picker = Robolectric.buildActivity(CommonCodeMultiSelectActivity.class, shadowOf(edit).getNextStartedActivity()).create().get();
        ViewGroup chips = picker.findViewById(R.id.delarea);
        chips.getChildAt(0).findViewById(R.id.del).performClick();
        assertEquals(1, chips.getChildCount());
    }

    @Test
    public void historyIsClearedAndAnEmptyKeywordIsNotKept() {
        ResumeHomeTest.login();
        SearchResumeActivity search = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        search.findViewById(R.id.iv_clearHistory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.rl_searchHistoryTitle).getVisibility());

        search.findViewById(R.id.tv_searchResume).performClick();
        assertEquals(FindSearchResumeActivity.class.getName(), TestBackend.nextStartedClass());
        SearchResumeActivity again = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_searchHistoryTitle).getVisibility());
    }

    @Test
    public void resumeTheSeekerHidIsNotFound() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        TestBackend.request("set_open&open_mode=0");
        try {
            ResumeHomeTest.login();
            HashMap<String, String> keyword = new HashMap<>();
            keyword.put("keyword", "测试");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindSearchResumeActivity.class).putExtra("param_map", keyword);
            FindSearchResumeActivity found = Robolectric.buildActivity(FindSearchResumeActivity.class, intent).setup().get();
            TextView state = found.findViewById(R.id.tv_loading_first);
            assertTrue(TestBackend.waitFor(() -> "暂无信息".equals(state.getText().toString())));
        } finally {
            TestBackend.request("set_open&open_mode=1");
        }
    }
}
