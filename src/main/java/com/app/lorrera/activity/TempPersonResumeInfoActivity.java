/*
 * Edits a job-seeker's intention: highest education, work start month, expected salary, job
 * categories and areas. The form is filled first, either from the locally cached guide data or, in
 * mode "2", from the server's "except_temp" resume part; fillFormFromJson only fills fields that
 * are still empty. On save, the fields are validated, cached locally as JSON, and then the mode
 * decides the outcome: mode "2" uploads to the server, mode "3" opens MainActivity, and any other
 * mode signals MainActivity and closes. When the form starts empty, the shared pendingPicker flag
 * chains the pickers so the user is walked through each field in turn.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.ViewModelStateUtils;
import com.app.lorrera.widget.ConfirmDialog;
import com.google.android.material.appbar.AppBarLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempPersonResumeInfoActivity extends BaseActivity {
    /**
     * Last selected job categories and areas as JSON arrays of objects with "name" and "code";
     * they are reused as the preselection when a picker is reopened and are stored whole in the
     * cache.
     */
    private JSONArray jobSortsArray = null;
    private JSONArray areasArray = null;
    /**
     * Working copy written to the local cache on save and read back by submitResume for the upload
     * parameters.
     */
    private JSONObject resumeData = new JSONObject();

    private TextView degreeView;
    private TextView workStartView;
    private TextView salaryView;
    private TextView jobSortView;
    private TextView addressView;
    private LinearLayout moreInfoLayout;
    private LinearLayout contentLayout;
    /**
     * True while an automatic picker chain runs: job categories, then areas, then salary, then
     * education, then work start. Any cancel clears it, and the work-start confirm ends the chain.
     */
    private boolean pendingPicker = false;
    /**
     * Intent extra "key_modify_temp_data"; may be null, and TextUtils.equals then simply fails to
     * match "2" or "3".
     */
    private String modifyMode = "";

    /**
     * "-1" means no baseline has been captured yet; the first fillFormFromJson replaces it with
     * the concatenated field texts.
     */
    private String originalSnapshot = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_cache_basic_or_login_info);
        initViews();
    }

    private void initViews() {
        initStatusBar(R.color.white);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitleText("求职意向");

        moreInfoLayout = (LinearLayout) findViewSafely(R.id.ll_moreInfo);
        contentLayout = (LinearLayout) findViewSafely(R.id.ll_content);
        moreInfoLayout.setVisibility(View.GONE);

        TextView titleNameView = (TextView) findViewSafely(R.id.tv_titleName);

        AppBarLayout appBarLayout = (AppBarLayout) findViewSafely(R.id.appBarLayout);

        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            int offset = -verticalOffset;

            // The bar title appears once the scrolled distance reaches the large title's bottom
            // minus 5 px, e.g. a bottom at 120 shows it from verticalOffset -115 onward.
            boolean showTitle = offset >= (titleNameView.getBottom() - 5);
            setTitleVisible(showTitle);
        });


        degreeView = (TextView) findClickableView(R.id.tv_maxEdu, true);
        salaryView = (TextView) findClickableView(R.id.tv_hopeSalary, true);

        workStartView = (TextView) findClickableView(R.id.tv_workStartTime, true);
        jobSortView = (TextView) findClickableView(R.id.tv_jobSort, true);
        addressView = (TextView) findClickableView(R.id.tv_hopeAddress, true);

        TextView submitView = (TextView) findClickableView(R.id.tv_next, true);

        modifyMode = getIntent().getStringExtra("key_modify_temp_data");

        // The server is used only when a resume user name is stored and the mode is "2"; every
        // other case, including a null mode, reads the local cache.
        if (TextUtils.isEmpty(UserPreferences.getResumeUserName()) || !TextUtils.equals(modifyMode, "2")) {
            loadLocalResume();
        } else {
            fetchResumeFromServer();
        }

        submitView.setText(TextUtils.equals(modifyMode, "3") ? "进入首页" : "保存");

        // Mode "3" always hides the back button, whatever the extra says.
        boolean needBackButton = getIntent().getBooleanExtra("key_show_back_button", true);
        if (TextUtils.equals(modifyMode, "3")) {
            setBackButtonVisible(false);
        } else {
            setBackButtonVisible(needBackButton);
        }
    }

    /**
     * 点击返回按钮
     */
    @Override
    public void onBackClick() {
        // onBackPressed shows the exit confirmation, so the title-bar back button gets the same
        // dialog as the hardware key.
        super.onBackClick();
        onBackPressed();
    }

    /**
     * 设置页面的加载状态
     *
     * 1:加载中
     *
     * 2:加载成功
     *
     * 3:加载失败
     *
     * @param state :页面的加载状态
     * @param errorMsg :错误信息
     */
    @Override
    public void setLoadingState(int state, String errorMsg) {
        super.setLoadingState(state, errorMsg);
        // The form body is visible only in state 2; loading and failure states hide it behind the
        // base class's loading views.
        contentLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    private void loadLocalResume() {
        // The local path has no request, so the page is marked loaded before parsing; a bad or
        // empty cache just leaves the form blank.
        setLoadingState(2, "");
        try {
            String dataStr = UserPreferences.getGuideRecommendData();
            if (!TextUtils.isEmpty(dataStr)) {
                fillFormFromJson(new JSONObject(dataStr));
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void fetchResumeFromServer() {
        // When the resume flag is already set, no request is sent and no loading state is shown,
        // so the form stays as it is.
        if (!UserPreferences.getResumeFlag()) {
            showLoadingState(1);
            NetWorkRequest.request(this, "get_resume&part=except_temp", null, this::parseFetchedResume);
        }
    }

    private void saveResumeLocally() {
        try {
            if (resumeData == null) {
                resumeData = new JSONObject();
            }
            String degreeText = degreeView.getText().toString();
            String salaryText = salaryView.getText().toString();

            resumeData.put("degree_id", degreeView.getTag().toString());
            resumeData.put("degree_text", degreeText);
            // Appends "-01" as a day part to the shown work-start text before caching and upload.
            resumeData.put("start_work", workStartView.getText().toString() + "-01");

            resumeData.put("salary", CommonUtils.getViewTag(salaryView));

            resumeData.put("salary_text", salaryText);

            // Stores the whole arrays alongside the code strings taken from the view tags, so
            // fillFormFromJson can rebuild names and codes later.
            resumeData.put("jobsorts", jobSortsArray);

            resumeData.put("jobsorts_code", CommonUtils.getViewTag(jobSortView));
            resumeData.put("areas", areasArray);

            resumeData.put("areas_code", CommonUtils.getViewTag(addressView));

            UserPreferences.setGuideRecommendData(resumeData.toString());

            // The mode decides what a save means after caching: upload, go to the home screen, or
            // post 258 to MainActivity's view model and close.
            if (TextUtils.equals(modifyMode, "2")) {
                submitResume();
            } else if (TextUtils.equals(modifyMode, "3")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // Relies on MainActivity.instance being set; other modes post 258 only after a
                // server save that changed the fields.
                ViewModelStateUtils stateUtils = ViewModelProviders.of(MainActivity.instance).get(ViewModelStateUtils.class);
                stateUtils.getLiveData().postValue(258);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitResume() {
        showLoadingDialog("保存中...");
        HashMap<String, String> resumeParams = new HashMap<>();
        resumeParams.put("part", "except_temp");
        resumeParams.put("degree_id", resumeData.optString("degree_id"));
        resumeParams.put("start_work", resumeData.optString("start_work"));
        resumeParams.put("salary", resumeData.optString("salary"));
        // Job categories go up as the JSON string of the full array, while areas go up as the
        // comma-joined codes taken from the cache.
        resumeParams.put("jobsort_ids", resumeData.optString("jobsorts"));
        resumeParams.put("area_ids", resumeData.optString("areas_code"));
        NetWorkRequest.request(this, "save_resume", resumeParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        ToastUtil.showToast("保存成功");
                        // 258 is posted only when the five field texts differ from the
                        // first-loaded baseline and MainActivity is alive, so saving with nothing
                        // changed leaves MainActivity's state alone.
                        if (MainActivity.instance != null && !TextUtils.equals(buildFormSnapshot(), originalSnapshot)) {
                            ViewModelStateUtils stateUtils = ViewModelProviders.of(MainActivity.instance).get(ViewModelStateUtils.class);
                            stateUtils.getLiveData().postValue(258);
                        }
                        finish();
                    } else {
                        ToastUtil.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                    ToastUtil.showToast("保存失败");
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void fillFormFromJson(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // Each field is filled only while its text is empty, so a late server reply never
        // overwrites a choice the user already made.
        if (TextUtils.isEmpty(workStartView.getText())) {
            // 处理开始工作时间
            String startWork = obj.optString("start_work");
            String startTime = TextUtils.isEmpty(startWork.trim()) ? "" : CommonUtils.formatYearMonth(startWork);
            workStartView.setText(startTime);
        }

        if (TextUtils.isEmpty(degreeView.getText())) {
            // 处理学历
            String degreeText = obj.optString("degree_text");
            degreeText = TextUtils.isEmpty(degreeText) ? "" : degreeText;
            degreeView.setText(degreeText);
            // If the source has no degree_id, the tag defaults to "1", even when the shown degree
            // text is empty.
            degreeView.setTag(obj.optString("degree_id", "1"));
        }

        if (TextUtils.isEmpty(salaryView.getText())) {
            // 处理薪资
            String salaryText = obj.optString("salary_text");
            salaryText = TextUtils.isEmpty(salaryText) ? "" : salaryText;
            salaryView.setText(salaryText);
            salaryView.setTag(obj.optString("salary", ""));
        }

        if (TextUtils.isEmpty(jobSortView.getText())) {
            // 处理职位
            JSONArray jobSorts = obj.optJSONArray("jobsorts");
            jobSortsArray = jobSorts;
            // The same array gives both the comma-joined names shown to the user and the
            // comma-joined codes kept in the tag.
            String jobSortName = JsonUtils.joinField(jobSorts, "," , "name");
            String jobSortCodes = JsonUtils.joinField(jobSorts, ",", "code");
            jobSortView.setText(jobSortName);
            jobSortView.setTag(jobSortCodes);
            // The extra fields open only once job categories are present; the job picker result in
            // onActivityResult does the same.
            if (!TextUtils.isEmpty(jobSortName)) {
                // 展示更多
                moreInfoLayout.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.isEmpty(addressView.getText())) {
            // 处理地区
            JSONArray areas = obj.optJSONArray("areas");
            areasArray = areas;
            String areaNames = JsonUtils.joinField(areas, ",", "name");
            String areaCodes = JsonUtils.joinField(areas, ",", "code");
            addressView.setText(areaNames);
            addressView.setTag(areaCodes);
        }

        // Only the first fill sets the baseline; submitResume compares it with the current texts
        // to decide whether MainActivity must refresh.
        if (TextUtils.equals(originalSnapshot, "-1")) {
            originalSnapshot = buildFormSnapshot();
        }
    }

    private void validateAndSave() {
        // The checks follow the on-screen order and stop at the first empty field with a dialog,
        // so only one message shows per press.
        if (TextUtils.isEmpty(jobSortView.getText().toString())) {
            showMessageDialog("请选择期望职位");
        } else if (TextUtils.isEmpty(addressView.getText().toString())) {
            showMessageDialog("请选择期望地区");
        } else if (TextUtils.isEmpty(salaryView.getText().toString())) {
            showMessageDialog("请选择期望薪资");
        } else if (TextUtils.isEmpty(degreeView.getText().toString())) {
            showMessageDialog("请选择最高学历");
        } else if (TextUtils.isEmpty(workStartView.getText().toString())) {
            showMessageDialog("请选择参加工作时间");
        } else {
            saveResumeLocally();
        }
    }

    private void onMaxEduConfirm() {
        // Confirming salary opens education, and confirming education opens work start, but only
        // during a chain started from a picker result.
        if (pendingPicker) {
            workStartView.performClick();
        }
    }

    private void onMaxEduCancel() {
        pendingPicker = false;
    }

    private void onHopeSalaryConfirm() {
        if (pendingPicker) {
            degreeView.performClick();
        }
    }

    private void onHopeSalaryCancel() {
        pendingPicker = false;
    }

    private void onWorkStartTimeConfirm() {
        // Work start is the last link, so confirming it ends the chain.
        if (pendingPicker) {
            pendingPicker = false;
        }
    }

    private void onWorkStartTimeCancel() {
        pendingPicker = false;
    }

    public String buildFormSnapshot() {
        // The texts are joined with no separator, e.g. "2020-05" + "本科" + "5k" + "司机" + "上海" gives
        // "2020-05本科5k司机上海".
        String snapshot = "";
        snapshot += workStartView.getText().toString();
        snapshot += degreeView.getText().toString();
        snapshot += salaryView.getText().toString();
        snapshot += jobSortView.getText().toString();
        snapshot += addressView.getText().toString();
        return snapshot;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 259 is the area picker and 260 the job-category picker; both return the
        // selection as a JSON array string in "selectData".
        if (requestCode == 259 && resultCode == RESULT_OK) {
            String selectData = data.getStringExtra("selectData");
            try {
                if (!TextUtils.isEmpty(selectData)) {
                    areasArray = new JSONArray(selectData);
                    // Names shown after a pick are joined with "+", while a fill from JSON joins
                    // them with ",", so the snapshot text differs even for the same areas.
                    String areaText = JsonUtils.joinField(areasArray, "+", "name");
                    addressView.setText(areaText);
                    // The chain continues to salary only when salary, education and work start are
                    // all still empty.
                    if (TextUtils.isEmpty(salaryView.getText().toString()) && TextUtils.isEmpty(degreeView.getText().toString()) && TextUtils.isEmpty(workStartView.getText().toString())) {
                        pendingPicker = true;
                        salaryView.performClick();
                    }

                    String areaCode = JsonUtils.joinField(areasArray, ",", "code");
                    addressView.setTag(areaCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 259) {
            // Backing out of the area picker clears the flag, so a later salary confirm does not
            // reopen education.
            pendingPicker = false;
        } else if (requestCode == 260 && resultCode == RESULT_OK) {
            try {
                String jobStr = data.getStringExtra("selectData");
                if (!TextUtils.isEmpty(jobStr)) {
                    jobSortsArray = new JSONArray(jobStr);
                    // Codes come from joinCodes here, while fillFormFromJson uses joinField with
                    // "code".
                    String jobCodes = JsonUtils.joinCodes(jobSortsArray, ",");
                    jobSortView.setTag(jobCodes);
                    jobSortView.setText(JsonUtils.joinField(jobSortsArray, ",", "name"));
                    moreInfoLayout.setVisibility(View.VISIBLE);

                    // 展示出更多信息之后,自动选择期望地区
                    if (TextUtils.isEmpty(addressView.getText().toString()) && TextUtils.isEmpty(salaryView.getText().toString())
                            && TextUtils.isEmpty(degreeView.getText().toString()) && TextUtils.isEmpty(workStartView.getText().toString())) {
                        pendingPicker = true;
                        addressView.performClick();
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
    }

    private void parseFetchedResume(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optBoolean("success")) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONObject exceptTemp = data.optJSONObject("except_temp");
                fillFormFromJson(exceptTemp);
            }
            // A reply with success false still ends loading as state 2 with the form left
            // unfilled; only unparsable JSON leads to the failure state.
            showLoadingState(2);
        } catch (JSONException e) {
            e.printStackTrace();
            setLoadingState(3, "对不起，没找到您要的信息！");
        }
    }

    @Override
    public void onBackPressed() {
        // In mode "3", back does nothing: no dialog, and the base onBackPressed is never called,
        // so the user must leave through the submit button.
        if (!TextUtils.equals(modifyMode, "3")) {
            ConfirmDialog dialog = new ConfirmDialog(this, "您正在修改求职意向，确认退出？", "退出", "取消");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_hopeAddress:
                // 期望地区
                HashMap<String, String> params = new HashMap<>();
                params.put("titleName", "期望地区");
                params.put("parentcode", "");
                params.put("apiName", "get_expect_area");
                // The current areas are passed as the preselection; an empty string opens the
                // picker with nothing selected.
                params.put("selectData", areasArray != null ? areasArray.toString() : "");
                params.put("widgetSelectedKey", "multiSelection");
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, params, 259);
                break;
            case R.id.tv_workStartTime:
                // 选择日期
                String defaultTime = "";
                // The picker writes the chosen value into workStartView itself and then calls the
                // confirm or cancel hook, which drives the chain.
                OptionPickerHelper.getInstance().showValuePickerWithCancel(this, workStartView, defaultTime, 2, "2", "", "参加工作时间", this::onWorkStartTimeConfirm, this::onWorkStartTimeCancel);
                break;
            case R.id.tv_hopeSalary:
                OptionPickerHelper.getInstance().showPickerWithCancel(this, salaryView, "25", "", "期望薪资", this::onHopeSalaryConfirm, this::onHopeSalaryCancel);
                break;
            case R.id.tv_jobSort:
                Intent intent = new Intent(this, CategorySelectWidgetActivity.class);
                intent.putExtra("whichCategoryDataName", "job_category_datas_no_all");
                intent.putExtra("selectedCategoryData", jobSortsArray != null ? jobSortsArray.toString() : "");
                // The result comes back through onActivityResult with request code 260.
                startActivityForResult(intent, 260);
                break;
            case R.id.tv_maxEdu:
                OptionPickerHelper.getInstance().showPickerWithCancel(this, degreeView, "12", "", "最高学历", this::onMaxEduConfirm, this::onMaxEduCancel);
                break;
            case R.id.tv_next:
                validateAndSave();
                break;
            // Opens login and passes this activity's simple name, so the login screen knows which
            // screen it came from.
            case R.id.tv_login:
                // 登录
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("comeFromThatActivity", TempPersonResumeInfoActivity.class.getSimpleName());
                LoginActivity.launchWithCallback(this, loginIntent, 0, false, null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
