/*
 * Edits the chat filter: industries, job categories and a minimum salary. requestFilter loads the
 * current filter, and applyFilter turns it into comma-joined codes for saving and display names
 * for the views. Each field opens a picker with startActivityForResult, and onActivityResult
 * replaces the matching values for request codes 257 (salary), 258 (industry) and 260 (job).
 * saveFilter sends the three code strings; on success the screen returns RESULT_OK and closes.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.google.android.material.appbar.AppBarLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天：设置过滤条件
 */
public class ChatFilterSettingActivity extends BaseActivity {

    private TextView industryView;  // 从事行业
    private TextView jobView;   // 求职意向
    private TextView salaryView;    // 期望薪资
    private LinearLayout contentLayout; // 内容布局
    private TextView saveView;  // 保存

    /**
     * The three code strings below are sent as-is by saveFilter; they stay empty until a load or a
     * picker fills them.
     */
    private String callingIds = "";  // 行业ID
    private String minSalary = "";  // 薪资
    private String jobsortIds = "";  // 职位ID

    /**
     * Passed back to the pickers as "selectedCategoryData", so they open with the current choice
     * marked.
     */
    private JSONArray callings = null;	// 已选行业
    private JSONArray jobsorts = null;  // 已选职位

    /**
     * Used only for the salary picker's arguments; requestFilter and saveFilter build their own
     * local maps.
     */
    private HashMap<String, String> params = new HashMap<>();
    private boolean fromDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_filter_setting);
        initViews();
        loadFilter();
    }

    private void loadFilter() {
        // Must be read before requestFilter, which sends it as "source_show_filter".
        fromDialog = "1".equals(getIntent().getStringExtra("intent_is_from_dialog"));
        setLoadingState(1, "努力加载中...");
        requestFilter();
    }

    private void initViews() {
        initStatusBar(R.color.white);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitleText("设置过滤条件");

        industryView = (TextView) findClickableView(R.id.tv_industryCategory, true);
        jobView = (TextView) findClickableView(R.id.tv_jobCategory, true);
        salaryView = (TextView) findClickableView(R.id.tv_salary, true);
        contentLayout = (LinearLayout) findClickableView(R.id.ll_content, true);
        saveView = (TextView) findClickableView(R.id.tv_save, true);
        TextView titleName = (TextView) findViewSafely(R.id.tv_titleName);

        ((AppBarLayout) findViewSafely(R.id.appBarLayout)).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            onOffsetChanged(titleName, appBarLayout, verticalOffset);
        });
    }

    // 大标题滚出可见区域后显示顶部标题
    private void onOffsetChanged(TextView titleName, AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset grows negative as the app bar collapses. Example: with the big title's
        // bottom at 120 px, the top title shows once the offset reaches -115.
        setTitleVisible(-verticalOffset >= titleName.getBottom() - 5);
    }

    private void parseFilter(String response) {
        try {
            JSONObject item = new JSONObject(response);
            if (item.optBoolean("success")) {
                JSONObject data = item.optJSONObject("data");
                // A success without "data" still shows the form, with the fields left at their
                // defaults.
                if (data != null) applyFilter(data);
                showLoadingState(2);
            } else {
                setLoadingState(3, item.optString("msg"));
            }
        } catch (JSONException e) {
            setLoadingState(3, "对不起，没找到您要的信息！");
            e.printStackTrace();
        }
    }

    private void handleSaveResult(String response) {
        try {
            // Dismissed before parsing, so the dialog also closes when the reply cannot be parsed.
            dismissLoadingDialog();
            if (new JSONObject(response).optBoolean("success")) {
                // RESULT_OK tells the calling screen that the filter was saved.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                ToastUtil.showToast("保存失败，请重试");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast("保存失败，请重试");
        }
    }

    // 请求筛选器数据
    private void requestFilter() {
        HashMap<String, String> params = new HashMap<>();
        params.put("source_show_filter", fromDialog ? "1" : "0");
        NetWorkRequest.request(this, "get_chat_person_filter", params, s -> {
            parseFilter(s);
        });
    }

    /** 拼接数据字段 */
    private String joinField(JSONArray array, String connector, String field) {
        StringBuilder sb = new StringBuilder();
        try {
            // A null or empty array yields "".
            if (array != null && !TextUtils.isEmpty(array.toString()) && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String text = array.getJSONObject(i).optString(field);
                    // The connector goes only between items: names A, B, C with "+" give "A+B+C".
                    if (i == array.length() - 1)
                        sb.append(text);
                    else {
                        sb.append(text);
                        sb.append(connector);
                    }
                }
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        return sb.toString();
    }

    // 保存过滤条件
    private void saveFilter() {
        HashMap<String, String> params = new HashMap<>();
        params.put("calling_ids", callingIds);
        params.put("jobsort_ids", jobsortIds);
        params.put("min_salary", minSalary);

        showLoadingDialog("保存中...");
        NetWorkRequest.request(this, "set_chat_person_filter", params, s -> {
            handleSaveResult(s);
        });
    }

    private void applyFilter(JSONObject data) {
        if (data == null) return;

        try {
            minSalary = data.optString("min_salary");
            // Empty, "不限" and "0" are all stored as "0" and shown as "不限", the same pair as the
            // picker's first option.
            if (TextUtils.isEmpty(minSalary) || TextUtils.equals("不限", minSalary) || TextUtils.equals("0", minSalary)) {
                minSalary = "0";
                salaryView.setText("不限");
            } else {
                salaryView.setText(minSalary);
            }

            callings = data.optJSONArray("callings");
            jobsorts = data.optJSONArray("jobsorts");

            callingIds = joinField(callings, ",", "code");
            jobsortIds = joinField(jobsorts, ",", "code");

            // Industry names are joined with "+" for display, job names with ","; both show "不限"
            // when nothing is chosen.
            String callingName = joinField(callings, "+", "name");
            industryView.setText(TextUtils.isEmpty(callingName) ? "不限" : callingName);

            String jobsortName = joinField(jobsorts, ",", "name");
            jobView.setText(TextUtils.isEmpty(jobsortName) ? "不限" : jobsortName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void setLoadingState(int which, String loadingMessage) {
        super.setLoadingState(which, loadingMessage);
        // The form and the save button appear only in state 2, so nothing can be saved before the
        // filter has loaded.
        contentLayout.setVisibility(2 == which ? View.VISIBLE : View.GONE);
        saveView.setVisibility(2 == which ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 点击期望薪资回调返回的数据
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picker's "name" goes to the view and its "code" to minSalary, e.g. name "不限"
                // with code "0".
                salaryView.setText(data.getStringExtra("name"));
                minSalary = data.getStringExtra("code");
            }
        }
        // 点击行业返回的数据
        else if (requestCode == 258 && resultCode == Activity.RESULT_OK) {
            String json = data.getStringExtra("selectData");
            try {
                // An empty "selectData" keeps the previous industries.
                if (!TextUtils.isEmpty(json)) {
                    callings = new JSONArray(json);
                    callingIds = joinField(callings, ",", "code");
                    industryView.setText(joinField(callings, "+", "name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 点击职位分类返回的数据
        else if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
            String json = data.getStringExtra("selectData");
            try {
                if (!TextUtils.isEmpty(json)) {
                    jobsorts = new JSONArray(json);
                    // Here the job codes come from JsonUtils.joinCodes, while applyFilter uses
                    // joinField on "code".
                    jobsortIds = JsonUtils.joinCodes(jobsorts, ",");
                    jobView.setText(joinField(jobsorts, ",", "name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_industryCategory: // 行业
                Intent industryIntent = new Intent(this, CategorySelectWidgetActivity.class);
                industryIntent.putExtra("whichCategoryDataName", "company_search_industry");
                industryIntent.putExtra("selectedCategoryData", callings != null ? callings.toString() : "");
                startActivityForResult(industryIntent, 258);
                break;

            case R.id.tv_jobCategory: // 职位
                Intent jobIntent = new Intent(this, CategorySelectWidgetActivity.class);
                jobIntent.putExtra("whichCategoryDataName", "job_category_datas_no_all");
                jobIntent.putExtra("selectedCategoryData", jobsorts != null ? jobsorts.toString() : "");
                startActivityForResult(jobIntent, 260);
                break;

            case R.id.tv_salary:   // 期望薪资
                params.clear();
                params.put("titleName", "期望薪资");
                params.put("parentcode", "");
                // The salary options are passed as a JSON string with codes from "0" to "30000";
                // code "0" pairs with "不限", which matches how applyFilter reads the saved value.
                params.put("selectData", "[{'code':'0','name':'不限'},{'code':'2000','name':'2000'},{'code':'2500','name':'2500'},{'code':'3000','name':'3000'}," +
                        "{'code':'4000','name':'4000'},{'code':'5000','name':'5000'},{'code':'6000','name':'6000'},{'code':'7000','name':'7000'},{'code':'8000','name':'8000'},{'code':'9000','name':'9000'},{'code':'10000','name':'10000'}," +
                        "{'code':'12000','name':'12000'},{'code':'15000','name':'15000'},{'code':'20000','name':'20000'},{'code':'30000','name':'30000'}]");
                params.put("widgetSelectedKey", "singleSelected");
                // The pick comes back to onActivityResult under request code 257.
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, params, 257);
                break;

            case R.id.tv_save:
                saveFilter();
                break;
        }
    }
}
