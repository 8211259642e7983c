/*
 * Search screen that starts FindSearchResumeActivity with a parameter map and then closes itself.
 * The parameters come from one of three sources: the typed keyword, a job from a horizontal list
 * fetched from "get_search_job", or a saved history entry. Keyword searches are stored in a local
 * file as a JSON array, newest first and deduplicated by "str". That file is re-read on every
 * resume to draw the history tags, and the clear dialog empties it. The job list and its title are
 * hidden whenever the adapter holds no data.
 */
package com.lorrera.recruit.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.file.FileUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.EditDrawableHelper;
import com.lorrera.recruit.utils.FilePaths;
import com.app.lorrera.utils.JsonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.adapater.AdvertisingJobAdapter;
import com.lorrera.recruit.widget.AutoLineFeedWidget;
import com.lorrera.recruit.widget.CommonDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResumeActivity extends BaseActivity {

    private EditText keywordEdit;
    private TextView jobsTitleTv;
    private RecyclerView jobsRecycler;
    private AutoLineFeedWidget historyWidget;
    private RelativeLayout historyTitleLayout;
    private AdvertisingJobAdapter adapter;

    // 保存一条搜索记录（去重，前置）
    private void saveHistory(HashMap<String, String> params) {
        // Reads the stored array, or starts an empty one when the file is missing, unreadable or
        // empty. If a stored entry already has the same "str", nothing is written and the old copy
        // keeps its place. Example: with 12 stored entries, the copy loop takes indices 0 to 8 and
        // stops, so the file holds 10 entries and entries 9 to 11 are dropped.
        try {
            String history;
            try {
                history = FileUtils.readText(FilePaths.findSearchResumeConditionFile);
            } catch (IOException e) {
                e.printStackTrace();
                history = null;
            }
            JSONArray historyArr;

            if (!TextUtils.isEmpty(history)) {
                historyArr = new JSONArray(history);
            } else {
                historyArr = new JSONArray();
            }
            Boolean isSaved = false;
            for (int i = 0; i < historyArr.length(); i++) {
                JSONObject historyItem = historyArr.optJSONObject(i);
                String savedKeyword = historyItem.optString("str");
                if (savedKeyword.equals(params.get("str"))) {
                    isSaved = true;
                    break;
                }
            }
            if (!isSaved) {
                // 创建新的数组
                JSONArray newHistoryArr = new JSONArray();
                // 首先把最新保存条件放入当前上下文
                JSONObject paramsJSON = new JSONObject();
                // Every key of the map is copied, so a keyword search stores both "keyword" and
                // "str", and clicking the tag later replays the whole map.
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    paramsJSON.put(key, params.get(key));
                }
                // 新加的放最前面
                newHistoryArr.put(paramsJSON);
                for (int i = 0; i < historyArr.length(); i++) {
                    newHistoryArr.put(historyArr.optJSONObject(i));
                    if (i == 8) {// 最多保留9条旧记录
                        break;
                    }
                }
                try {
                    FileUtils.writeText(FilePaths.findSearchResumeConditionFile, newHistoryArr.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    private void showClearHistoryDialog() {
        final CommonDialog dialog = new CommonDialog(this, "是否要清空常用搜索列表？", 2);
        dialog.show();
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                // The tags on screen are cleared first, and then the file is overwritten with an
                // empty string, which loadSearchHistory treats as no history.
                showHistory(null);
                try {
                    FileUtils.writeText(FilePaths.findSearchResumeConditionFile, "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void initViews() {
        keywordEdit = (EditText) findViewById(R.id.et_titleSearch);
        jobsTitleTv = (TextView) findViewById(R.id.tv_advertisingJobsTitle);
        jobsRecycler = (RecyclerView) findViewById(R.id.rv_advertisingJob);
        historyWidget = (AutoLineFeedWidget) findViewById(R.id.alfw_searchHistory);
        historyTitleLayout = (RelativeLayout) findViewById(R.id.rl_searchHistoryTitle);
        findClickableView(R.id.tv_searchResume, true);
        findClickableView(R.id.iv_back, true);
        findClickableView(R.id.ll_combinationSearch, true);
        findClickableView(R.id.iv_clearHistory, true);
        // The drawable click registered with index 2 is routed to clearSearchText, which empties
        // the keyword box.
        EditDrawableHelper.bindDrawableClick(keywordEdit, 2,
                (v, drawable, index) -> {
                    clearSearchText(v,drawable,index);
                });
        // 设置需要加粗的字段
        String resumeRecommend = jobsTitleTv.getText().toString();
        SpannableString ssString = new SpannableString(resumeRecommend);
        ssString.setSpan(new StyleSpan(Typeface.BOLD), 0, resumeRecommend.indexOf("("), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssString.setSpan(new AbsoluteSizeSpan(12, true), resumeRecommend.indexOf("("), resumeRecommend.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.enp_color_base_font_secondary)), resumeRecommend.indexOf("("), resumeRecommend.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        jobsTitleTv.setText(ssString);

        adapter = new AdvertisingJobAdapter();
        adapter.setOnItemClickListener((adapter, view, position) -> {
            onJobItemClick(adapter, view, position);
        });
        jobsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        jobsRecycler.setItemAnimator(new DefaultItemAnimator());
        jobsRecycler.setAdapter(adapter);

        historyWidget.setSpacing(10, 10);
        historyWidget.removeAllViews();
    }

    private void clearSearchText(View v, Drawable drawable, int index) {
        keywordEdit.setText("");
    }

    private void onJobItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Turns the tapped job into search parameters through searchByJob, which does not save
        // history.
        JSONObject searchJob = this.adapter.getData().get(position);
        searchByJob(searchJob);
    }

    /**
     * Replaces the adapter data only when the response parses and its success flag is true; on a
     * parse error or a false flag, the earlier data stays. The finally block then shows or hides
     * the list and its title together, depending on whether the adapter holds any items, so a
     * failed first load leaves both hidden.
     */
    private void handleSearchJobResponse(String response) {
        try {
            try {
                JSONObject clientObj = new JSONObject(response);
                // 返回数据成功
                if (clientObj.getBoolean("success")) {
                    JSONArray data = clientObj.optJSONArray("data");
                    adapter.setJsonData(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } finally {
            if (adapter.getData().isEmpty()) {
                jobsRecycler.setVisibility(View.GONE);
                jobsTitleTv.setVisibility(View.GONE);
            } else {
                jobsRecycler.setVisibility(View.VISIBLE);
                jobsTitleTv.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onHistoryClick(JSONObject historyItem, View v) {
        // A history entry is the full parameter map stored by saveHistory, turned back into
        // strings and replayed without saving, so clicking a tag does not reorder the list.
        HashMap<String, String> params = JsonUtils.toStringMap(historyItem);
        startFindResume(params, false);
    }

    // 加载广告职位列表
    private void loadAdvertisingJobs() {
        NetWorkRequestUtils.request(this, "get_search_job", null, response -> {
            handleSearchJobResponse(response);
        });
    }

    // 读取找人搜索记录
    private void loadSearchHistory() {
        // A missing or unreadable file is treated like an empty one and hides the history title.
        // Text that fails to parse as a JSON array is only logged, and the widget is left as it
        // was.
        String history;
        try {
            history = FileUtils.readText(FilePaths.findSearchResumeConditionFile);
        } catch (IOException e) {
            e.printStackTrace();
            history = null;
        }
        if (!TextUtils.isEmpty(history)) {
            try {
                showHistory(new JSONArray(history));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            historyTitleLayout.setVisibility(View.GONE);
        }
    }

    // 通过职位搜索
    private void searchByJob(JSONObject searchJob) {
        HashMap<String, String> params = new HashMap<>();
        String keyword = searchJob.optString("station");
        // optString returns "" when the field is absent, so workyear_min is always put, possibly
        // empty.
        String workYearMin = searchJob.optString("search_workyear_min");
        params.put("workyear_min", workYearMin);
        params.put("last_work_not_empty", "1");

        // 职位类别
        String jobCategoryIds = searchJob.optString("search_jobsorts");
        String searchJobsortJson = searchJob.optString("search_jobsort_json");
        // Categories are sent only when both the id string and its JSON description are non-empty,
        // and the description object is wrapped in a one-element array for "jobsorts_data". If
        // that JSON fails to parse, neither category key is added.
        if (!TextUtils.isEmpty(jobCategoryIds) && !TextUtils.isEmpty(searchJobsortJson)) {
            JSONArray jobCategoryArr = new JSONArray();
            try {
                jobCategoryArr.put(new JSONObject(searchJobsortJson));
                params.put("jobsorts_data", jobCategoryArr.toString());
                params.put("jobsorts", jobCategoryIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Missing fields default to 0. A nonzero degree gets a leading "0" as text, so 3 becomes
        // "03" and 12 becomes "012", while 0 stays "0". Ages are sent as plain decimal strings.
        int degreeMin = searchJob.optInt("search_degree_min", 0);
        int ageLower = searchJob.optInt("search_age_lower", 0);
        int ageUpper = searchJob.optInt("search_age_upper", 0);
        // 学历
        params.put("degree_min", degreeMin == 0 ? "0" : "0" + degreeMin);
        // 年龄
        params.put("age_lower", "" + ageLower);
        params.put("age_upper", "" + ageUpper);
        // 学历或年龄任一有值即视为有其他条件
        boolean otherNotEmpty = degreeMin != 0 || ageLower != 0 || ageUpper != 0;
        params.put("other_not_empty", otherNotEmpty ? "1" : "0");
        // 关键字
        params.put("str", keyword);
        // 开始搜索
        startFindResume(params, false);
    }

    private void search() {
        HashMap<String, String> params = new HashMap<>();
        // The trimmed keyword is sent under both "keyword" and "str". History is saved only when
        // it is non-empty, so an empty search still opens the results screen but leaves no tag.
        String keyword = keywordEdit.getText().toString().trim();
        params.put("keyword", keyword);
        params.put("str", keyword);
        // 开始搜索
        startFindResume(params, !TextUtils.isEmpty(keyword));
    }

    private void startFindResume(HashMap<String, String> params, boolean saveHistory) {
        // History is written before the results screen starts; this screen then finishes, so each
        // search leaves it.
        if (saveHistory) {
            saveHistory(params);
        }
        AppUtils.startActivityWithParams(this, FindSearchResumeActivity.class, params);
        // 关闭当前
        finish();
    }

    // 展示历史记录
    private void showHistory(JSONArray jsonArr) {
        // Old tags are always removed first, so repeated resumes do not duplicate them. A null or
        // empty array hides the title; otherwise the title is shown and one tag is inflated for
        // each non-null entry whose "str" is not blank.
        historyWidget.removeAllViews();
        if (jsonArr != null && jsonArr.length() > 0) {
            historyTitleLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject historyItem = jsonArr.optJSONObject(i);
                if (historyItem != null) {
                    String text = historyItem.optString("str");
                    if (text != null && !text.trim().isEmpty()) {
                        View tag = LayoutInflater.from(this).inflate(R.layout.enp_item_one_text_view_bg_gray, historyWidget, false);
                        TextView tagText = (TextView) tag.findViewById(R.id.tv_text);
                        tagText.setText(historyItem.optString("str"));
                        // Each tag keeps its own entry through the historyItem captured by the
                        // lambda.
                        tag.setOnClickListener(v -> {
                            onHistoryClick(historyItem, v);
                        });
                        historyWidget.addView(tag);
                    }
                }
            }
        } else {
            historyTitleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_searchResume) {// 搜索
            search();
        } else if (id == R.id.iv_back) {// 返回
            finish();
        } else if (id == R.id.ll_combinationSearch) {// 组合搜索
            // Opens the combined search screen without finishing this one, so coming back runs
            // onResume and redraws the history from the file.
            AppUtils.startActivity(this, FindSearchResumeEditConditionActivity.class);
        } else if (id == R.id.iv_clearHistory) {// 清空历史
            showClearHistoryDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_search_resume);
        initViews();
        // The advertised jobs are fetched once per creation, unlike the history, which is reloaded
        // on each resume.
        loadAdvertisingJobs();

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSearchHistory();//刷新历史记录
    }

}
