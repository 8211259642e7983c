/*
 * Edits a résumé's job intention: expected position, salary, region and industry, plus a height
 * when the chosen position asks for one. At creation it reads its mode from intent extras and
 * either fills the form from a JSON extra or fetches it from the server. Picker screens launched
 * from onClick return their choices through onActivityResult, which updates the shown text, the
 * code strings and the JSON arrays together. saveExpect checks the three required fields, posts
 * them and routes to the next résumé step. A summary of the shown texts, taken on first fill,
 * decides whether a change notice is posted.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.ViewModelStateUtils;
import com.app.lorrera.widget.ConfirmDialog;
import com.google.android.material.appbar.AppBarLayout;

import java.text.MessageFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求职意向：期望职位(必填)，期望薪资(必填)，期望地区(必填)，期望行业(选填)，身高(选填)
 */

public class ResumeJobIntentionActivity extends BaseActivity {
    /**
     * 期望选择的行业、地区、职位
     */
    private TextView industryText, addressText, jobCategoryText, salaryText, cancelButton, saveButton;
    private LinearLayout heightLayout;
    private TextView heightText, heightTitleText;
    private TextView titleNameText;
    private LinearLayout contentLayout;
    private TextView titleTipsText;
    /**
     * Comma-joined code strings sent on save; each is rebuilt from its JSON array whenever that
     * array changes, e.g. [{"code":"a"},{"code":"b"}] gives "a,b".
     */
    private String callingIds = "", areaIds = "", salaryCode = "", jobsortIds = "";
    /**
     * Selected items as arrays of objects with "code" and "name"; they are also handed back to the
     * pickers as the preselection, and null means nothing was loaded or chosen.
     */
    private JSONArray callingsArray = null, areasArray = null, jobsortsArray = null;
    /**
     * Shared by the salary and area picker launches and by saveExpect; each use clears it first,
     * so keys left by a picker launch never reach the save request.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * True when the stored résumé flag is unset or the intent asks for creation; it gates the
     * height lookup, the back-press dialog and the route after saving.
     */
    private boolean isCreateMode = false;
    /**
     * Sets where the height picker starts: "1" opens at 170, anything else at 160.
     */
    private String gender = "2";
    /**
     * Extra naming the steps still due; substring checks for the education, work and intention
     * markers decide where to go next.
     */
    private String laterUpdateData = "";
    private boolean isOneYearLaterUpdate = false;
    private boolean isSupplementJobIntent = false;
    private String annexResumeId = "";
    /**
     * "-1" marks that no summary has been captured yet; fillExpect replaces it only once, so later
     * refills keep the first loaded state as the baseline.
     */
    private String originalSummary = "-1";

    /**
     * Runs from the skip button: opens the education step, else the work step, when the
     * pending-update text names them, then closes without saving. The education marker wins when
     * both appear.
     */
    private void finishWithUpdate() {
        if (isOneYearLaterUpdate && !TextUtils.isEmpty(laterUpdateData)) {
            if (laterUpdateData.contains("更新教育经历"))
                CommonUtils.startActivity(this, ResumeCreateEduActivity.class, "oneYearLoginLaterUpdateData", laterUpdateData);
            else if (laterUpdateData.contains("更新工作经历"))
                CommonUtils.startActivity(this, ResumeCreateWorkActivity.class, "oneYearLoginLaterUpdateData", laterUpdateData);
        }
        hideKeyBoard();
        finish();
    }

    /**
     * Must run after initViews because it writes to saveButton, cancelButton and the title views.
     * A JSON extra that is missing or fails to parse falls back to a server load behind the
     * loading state; a parsed one is shown at once.
     */
    private void readIntentData() {
        annexResumeId = getIntent().getStringExtra("intent_key_create_enclosure_resume_id");
        // Example: a user whose flag is already set still enters create mode when
        // "createResumeFlag" is "1".
        isCreateMode = !UserPreferences.getResumeFlag() || TextUtils.equals(getIntent().getStringExtra("createResumeFlag"), "1");
        JSONObject expectData = null;
        String json = getIntent().getStringExtra("ResumeJobIntentionData");
        if (!TextUtils.isEmpty(json)) {
            try {
                expectData = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (expectData == null) {
            setLoadingState(1, "努力加载中...");
            loadExpectData();
        } else {
            showLoadingState(2);
            fillExpect(expectData);
        }
        if (isCreateMode) {
            // The button reads "下一步" when an education or work step will follow, matching the
            // route chosen in onSaveSuccess.
            if (ResumeBaseInfoActivity.workTimeValid || ResumeBaseInfoActivity.isAboveHighSchool)
                saveButton.setText("下一步");
            //创建简历后投递
            if (TextUtils.equals(JobDetailFragment.pendingAction, "1") && TextUtils.isEmpty(annexResumeId)) {
                setTitleBarRight(true, "创建简历后投递");
                getTitleBarRight().setTextColor(ContextCompat.getColor(this, R.color.resume_title_right_text_color));
                getTitleBarRight().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.resume_title_right_tips_text_size));
            }
        } else {
            // These extras are read only outside create mode, so the one-year update and
            // supplement flows never apply while creating.
            laterUpdateData = getIntent().getStringExtra("oneYearLoginLaterUpdateData");
            isOneYearLaterUpdate = !TextUtils.isEmpty(laterUpdateData) && laterUpdateData.contains("更新求职意向");
            isSupplementJobIntent = TextUtils.equals("1", getIntent().getStringExtra("key_supplement_job_intent"));
            if (isOneYearLaterUpdate) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText("跳过");
                // isOneYearLaterUpdate is true in this branch, so this hides the back button; the
                // user leaves by skipping or saving.
                setBackButtonVisible(!isOneYearLaterUpdate);
                titleNameText.setText("欢迎回到汇博招聘!");
                titleTipsText.setText("请更新你的求职意向");
            } else if (isSupplementJobIntent) {//补充求职意向
                // Supplement mode hides both skip and back buttons; the back key still reaches
                // onBackPressed, which shows the discard dialog.
                cancelButton.setVisibility(View.GONE);
                setBackButtonVisible(false);
                titleNameText.setText("补充求职意向!");
                titleTipsText.setText("智能匹配职位");
            }
        }
    }

    /**
     * Binds the views; every control that the onClick switch handles is found with
     * findClickableView and true. The skip button starts hidden and readIntentData may reveal it.
     */
    private void initViews() {
        initStatusBar(R.color.white);
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitleText("求职意向");
        setTitleBarBackground(R.color.white);
        jobCategoryText = (TextView) findClickableView(R.id.tv_jobCategory, true);
        industryText = (TextView) findClickableView(R.id.tv_industryCategory, true);
        addressText = (TextView) findClickableView(R.id.tv_address, true);
        salaryText = (TextView) findClickableView(R.id.tv_salary, true);
        saveButton = (TextView) findClickableView(R.id.tv_save, true);
        cancelButton = (TextView) findClickableView(R.id.tv_cancel, true);
        titleTipsText = (TextView) findViewSafely(R.id.tv_titleTips);
        contentLayout = (LinearLayout) findViewSafely(R.id.ll_content);
        heightLayout = (LinearLayout) findClickableView(R.id.ll_height, true);
        heightText = (TextView) findViewSafely(R.id.tv_height);
        heightTitleText = (TextView) findViewSafely(R.id.tv_heightTitle);
        cancelButton.setVisibility(View.GONE);
        titleNameText = (TextView) findViewSafely(R.id.tv_titleName);
        AppBarLayout appbarLayout = (AppBarLayout) findViewSafely(R.id.appBarLayout);
        appbarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onAppBarOffsetChanged(appBarLayout, verticalOffset));
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is zero when expanded and negative while collapsing; e.g. with the
        // heading's bottom at 120 px the bar title appears once the offset reaches -115.
        boolean reachTitleTips = -verticalOffset >= (titleNameText.getBottom() - 5);
        setTitleVisible(reachTitleTips);
    }

    /**
     * Fetches the saved intention for this résumé id, which may be null or empty. A success
     * without an "expect" object still shows the empty form; a failure flag shows the server
     * message in the failed state, and an unparsable reply shows a fixed message.
     */
    private void loadExpectData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("annex_resume_id", annexResumeId);
        NetWorkRequest.request(this, "get_resume&part=expect", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        JSONObject resultData = object.optJSONObject("data");
                        JSONObject expect = resultData.optJSONObject("expect");
                        if (expect != null) {
                            fillExpect(expect);
                        }
                        showLoadingState(2);
                    } else setLoadingState(3, object.optString("msg"));
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据职位分类id查询该职位分类是否需要限制身高
     */
    private void loadHeightRequirement(String jobsortId) {
        // Empty ids return early, and only create mode asks the server; in edit mode the height
        // row keeps the visibility the layout gives it.
        if (TextUtils.isEmpty(jobsortId)) return;
        if (isCreateMode) {
            HashMap<String, String> params = new HashMap<>();
            params.put("jobsort", jobsortId);
            NetWorkRequest.request(this, "jobsort_stature_limit", params, new StringCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean isSuccess = object.optBoolean("success");
                        if (isSuccess) {
                            JSONObject data = object.optJSONObject("data");
                            // Only "1" counts as required; hiding the row also clears any chosen
                            // height, so saveExpect then sends an empty stature. A reply without
                            // success changes nothing.
                            boolean isNeedStature = "1".equals(data.optString("is_need_stature"));
                            if (isNeedStature) {
                                heightLayout.setVisibility(View.VISIBLE);
                                String jobName = data.optString("job_name");
                                heightTitleText.setText(MessageFormat.format("招聘者对{0}有身高要求（选填）", jobName));
                            } else {
                                heightLayout.setVisibility(View.GONE);
                                heightText.setText("");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reads attrName from each object in order and joins the values without a trailing separator;
     * e.g. names "A", "B", "C" with "+" give "A+B+C". Null or empty arrays give "", and an element
     * that is not an object ends the loop, returning what was built so far.
     */
    private String joinJsonField(JSONArray array, String separator, String attrName) {
        String data = "";
        try {
            if (array != null && !TextUtils.isEmpty(array.toString())) {
                int size = array.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        String text = array.getJSONObject(i).optString(attrName);
                        if (i == size - 1) {
                            data += text;
                        } else {
                            data += text + separator;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        return data;
    }

    private void saveExpect() {
        // Required fields are checked in the order position, salary, area and only the first
        // missing one is toasted; only the salary check trims whitespace.
        if (TextUtils.isEmpty(jobCategoryText.getText().toString())) {
            ToastUtil.showToast("请选择期望职位");
            return;
        }
        if (TextUtils.isEmpty(salaryText.getText().toString().trim())) {
            ToastUtil.showToast("请选择期望薪资");
            return;
        }
        if (TextUtils.isEmpty(addressText.getText().toString())) {
            ToastUtil.showToast("请选择期望地区");
            return;
        }
        showLoadingDialog("保存中...");
        requestParams.clear();
        requestParams.put("part", "expect");
        requestParams.put("area_ids", areaIds);
        requestParams.put("calling_ids", callingIds);
        requestParams.put("salary", salaryCode);
        requestParams.put("salary_text", salaryText.getText().toString());
        requestParams.put("jobsort_ids", jobsortIds);
        // The full position objects are sent only when a list exists; the ids are always sent,
        // possibly empty.
        if (jobsortsArray != null)
            requestParams.put("jobsort_ids_data", jobsortsArray.toString());
        String height = heightText.getText().toString();
        if (!TextUtils.isEmpty(height)) {
            // Sends the first three characters of the height text, so a three-digit centimetre
            // value followed by a unit becomes just the number.
            height = height.substring(0, 3);
            requestParams.put("stature", height);
        } else {
            requestParams.put("stature", "");
        }
        requestParams.put("annex_resume_id", annexResumeId);
        // Supplement mode sends "0", every other mode "1".
        requestParams.put("complete_jobsort", isSupplementJobIntent ? "0" : "1");
        NetWorkRequest.request(this, "save_resume", requestParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        // Compares the current shown texts with the first-loaded baseline, so the
                        // notice is posted only when one of the four texts has changed since
                        // loading.
                        if (!TextUtils.equals(buildSummary(), originalSummary))
                            ViewModelProviders.of(MainActivity.instance).get(ViewModelStateUtils.class).getLiveData().postValue(257);//求职意向发生改变的时候才更新
                        // onSaveSuccess dismisses the loading dialog itself; the failure branches
                        // dismiss it here.
                        onSaveSuccess();
                    } else {
                        dismissLoadingDialog();
                        ToastUtil.showToast(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    dismissDialogWithResult("保存失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * In create mode marks the résumé as existing, then opens education when above high school,
     * else work when the work time is valid, else the résumé editor unless an attachment id was
     * passed. Outside create mode the one-year update may chain to education or work. Both paths
     * then return RESULT_OK and close.
     */
    private void onSaveSuccess() {
        if (isCreateMode) {
            UserPreferences.setResumeFlag(true);
            //高中以上学历则进入创建教育经历
            if (ResumeBaseInfoActivity.isAboveHighSchool) {
                CommonUtils.startActivity(this, ResumeCreateEduActivity.class);
            } else if (ResumeBaseInfoActivity.workTimeValid) {//有工作经验则进入创建工作经历
                CommonUtils.startActivity(this, ResumeCreateWorkActivity.class);
            } else if (TextUtils.isEmpty(annexResumeId)) {
                CommonUtils.startActivity(this, ResumeEditActivity.class, "resumeCreateSuccess", "1");
            }
        } else {//重新更新了求职意向,判断是否有需要跳转的界面
            if (isOneYearLaterUpdate && !TextUtils.isEmpty(laterUpdateData)) {
                if (laterUpdateData.contains("更新教育经历"))
                    CommonUtils.startActivity(this, ResumeCreateEduActivity.class, "oneYearLoginLaterUpdateData", laterUpdateData);
                else if (laterUpdateData.contains("更新工作经历"))
                    CommonUtils.startActivity(this, ResumeCreateWorkActivity.class, "oneYearLoginLaterUpdateData", laterUpdateData);
            }
        }
        setResult(RESULT_OK);
        dismissDialogWithResult("保存成功", true, true);
        finish();
    }

    /**
     * Copies an "expect" object into the shown texts and the code state. Any exception, including
     * from building the fallback area, is caught after partial updates, so fields set before it
     * keep their new values.
     */
    private void fillExpect(JSONObject expect) {
        if (expect != null) {
            try {
                salaryCode = expect.optString("salary");
                salaryText.setText((expect.optString("salary_text")));
                callingsArray = expect.optJSONArray("callings");
                areasArray = expect.optJSONArray("areas");
                jobsortsArray = expect.optJSONArray("jobsorts");
                //当期望地区为空的时候，读取注册的时候填写的工作地区
                if (areasArray == null || areasArray.length() == 0) {
                    String areaCode = UserPreferences.getHistoryLocationCityCode();
                    String areaName = UserPreferences.getHistoryLocationCityName();
                    if (!TextUtils.isEmpty(areaCode)) {
                        //编码为0300时改用重庆-主城区的地址
                        if (TextUtils.equals(areaCode, "0300")) {
                            areaName = "重庆-主城区";
                            areaCode = "d030";
                        }
                        JSONObject object = new JSONObject();
                        object.put("code", areaCode);
                        object.put("name", areaName);
                        if (areasArray == null) {
                            areasArray = new JSONArray();
                        }
                        areasArray.put(object);
                    }
                }
                areaIds = joinJsonField(areasArray, ",", "code");
                callingIds = joinJsonField(callingsArray, ",", "code");
                jobsortIds = joinJsonField(jobsortsArray, ",", "code");
                String callingNames = joinJsonField(callingsArray, "+", "name");
                // An empty industry list shows "不限" while callingIds stays empty.
                if (TextUtils.isEmpty(callingNames))
                    callingNames = "不限";
                industryText.setText(callingNames);
                addressText.setText(joinJsonField(areasArray, "+", "name"));
                jobCategoryText.setText(joinJsonField(jobsortsArray, ",", "name"));
                // Runs after jobsortIds is rebuilt, since the height check posts those ids.
                loadHeightRequirement(jobsortIds);
                //只有在第一次请求到数据的时候才需要记录下摘要
                if (TextUtils.equals(originalSummary, "-1"))
                    originalSummary = buildSummary();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        setLoadingState(1, "努力加载中...");
        loadExpectData();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void setLoadingState(int status, String msg) {
        super.setLoadingState(status, msg);
        // Form and save button show only in state 2; loading and failure states hide both, and
        // onClick ignores saving while the form is hidden.
        contentLayout.setVisibility(2 == status ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
    }

    /**
     * Concatenates the salary, position, area and industry texts with no separator as a change
     * fingerprint; e.g. "a", "b", "c", "d" give "abcd".
     */
    public String buildSummary() {
        String summary = "";
        summary += salaryText.getText().toString();
        summary += jobCategoryText.getText().toString();
        summary += addressText.getText().toString();
        summary += industryText.getText().toString();
        return summary;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回调期望薪资
        if (requestCode == 257 && resultCode == RESULT_OK) {
            if (data != null) {
                // The salary picker returns single "name" and "code" extras, not a JSON list.
                salaryText.setText(data.getStringExtra("name"));
                salaryCode = data.getStringExtra("code");
            }
        }
        //回调期望行业
        else if (requestCode == 258 && resultCode == RESULT_OK) {
            // An empty extra leaves the previous choice; a result of "[]" replaces the list and
            // shows a blank industry, not the "不限" that fillExpect shows.
            String selectedData = data.getStringExtra("selectData");
            try {
                if (!TextUtils.isEmpty(selectedData)) {
                    callingsArray = new JSONArray(selectedData);
                    callingIds = joinJsonField(callingsArray, ",", "code");
                    industryText.setText(joinJsonField(callingsArray, "+", "name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //回调期望地区
        else if (requestCode == 259 && resultCode == RESULT_OK) {
            String selectedData = data.getStringExtra("selectData");
            try {
                if (!TextUtils.isEmpty(selectedData)) {
                    areasArray = new JSONArray(selectedData);
                    areaIds = joinJsonField(areasArray, ",", "code");
                    addressText.setText(joinJsonField(areasArray, "+", "name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //回调期望职位
        else if (requestCode == 260 && resultCode == RESULT_OK) {
            String selectedData = data.getStringExtra("selectData");
            try {
                if (!TextUtils.isEmpty(selectedData)) {
                    jobsortsArray = new JSONArray(selectedData);
                    // Ids here come from JsonUtils.joinCodes while names use joinJsonField; the
                    // height check then reruns for the new positions.
                    jobsortIds = JsonUtils.joinCodes(jobsortsArray, ",");
                    jobCategoryText.setText(joinJsonField(jobsortsArray, ",", "name"));
                    loadHeightRequirement(jobsortIds);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
        if (!isOneYearLaterUpdate) {
            if (isCreateMode) {
                ConfirmDialog dialog = new ConfirmDialog(this, "缺少求职意向，投递反馈率会大大降低哦~", "退出", "取消");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
                dialog.show();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(this, "您正在修改，是否直接退出");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyBoard();
        switch (view.getId()) {
            case R.id.ll_height://选择身高
                // The picker writes the chosen value into heightText, which saveExpect reads
                // later.
                OptionPickerHelper.getInstance().showNumberPickerWithHint(this, heightText, gender.equals("1") ? "170" : "160", 6, "3", "身高（cm）");
                break;
            case R.id.tv_cancel:
                finishWithUpdate();
                break;
            case R.id.tv_save: {
                if (contentLayout.getVisibility() != View.VISIBLE) return;
                saveExpect();
                break;
            }
            case R.id.tv_jobCategory://选择期望职位
                Intent intent = new Intent(this, CategorySelectWidgetActivity.class);
                intent.putExtra("whichCategoryDataName", "job_category_datas_no_all");
                // The current selection is passed so the picker can preselect it; "" when nothing
                // has been chosen.
                intent.putExtra("selectedCategoryData", jobsortsArray != null ? jobsortsArray.toString() : "");
                startActivityForResult(intent, 260);
                break;
            case R.id.tv_salary://选择期望薪资
                requestParams.clear();
                requestParams.put("titleName", "期望薪资");
                requestParams.put("parentcode", "");
                // Fixed single-choice list of salary options, each with a code and label; the
                // chosen pair returns under request code 257.
                requestParams.put("selectData", "[{'code':'03','name':'2000及以上'},{'code':'04','name':'2500及以上'},{'code':'05','name':'3000及以上'},{'code':'06','name':'4000及以上'},{'code':'07','name':'5000及以上'},{'code':'08','name':'6000及以上'},{'code':'09','name':'7000及以上'},{'code':10,'name':'8000及以上'},{'code':11,'name':'9000及以上'},{'code':12,'name':'10000及以上'},{'code':13,'name':'12000及以上'},{'code':14,'name':'15000及以上'},{'code':15,'name':'20000及以上'},{'code':16,'name':'30000及以上'}]");
                requestParams.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, requestParams, 257);
                break;
            case R.id.tv_industryCategory://选择期望行业
                Intent industryIntent = new Intent(this, CategorySelectWidgetActivity.class);
                industryIntent.putExtra("whichCategoryDataName", "company_search_industry");
                industryIntent.putExtra("selectedCategoryData", callingsArray != null ? callingsArray.toString() : "");
                startActivityForResult(industryIntent, 258);
                break;
            case R.id.tv_address://选择期望地区
                requestParams.clear();
                requestParams.put("titleName", "期望地区");
                requestParams.put("parentcode", "");
                requestParams.put("apiName", "get_expect_area");
                // Multiple areas may be chosen; the current areas are passed as the preselection
                // and the result returns under 259.
                requestParams.put("selectData", areasArray != null ? areasArray.toString() : "");
                requestParams.put("widgetSelectedKey", "multiSelection");
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, requestParams, 259);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_job_intention);
        // initViews must come first because readIntentData uses the bound views.
        initViews();
        readIntentData();
    }
}
