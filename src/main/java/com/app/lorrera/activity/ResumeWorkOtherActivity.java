/*
 * Edits one work-experience entry of a resume and saves it to the server. Pickers and sub-screens
 * are opened with request codes 0x101 to 0x106, and onActivityResult writes each result back into
 * a view. Each view keeps its display text, and a code or JSON string in its tag. saveWork checks
 * the form, then reads both the text and the tags into saveParams and sends them as a
 * "save_resume" request. Statistics values taken from the launching intent are posted when the
 * screen opens, on skip, and after each save attempt.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.InputSuggestPopup;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeWorkOtherActivity extends BaseActivity {
    /**
     * The field views are the form's only store of what the user picked: text for display, tag for
     * the code that is sent.
     */
    private EditText companyNameEdit;
    private EditText positionNameEdit;
    private EditText averageSalaryEdit;
    private ImageView hideCompanyImage;
    /**
     * JSON of the last job-category picker result, handed back to the picker so it reopens with
     * the same choice.
     */
    private String jobSortSelectData;
    /**
     * JSON of the last industry picker result, used like jobSortSelectData.
     */
    private String industrySelectData;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView salarySecrecyView;
    private TextView industryView;
    private TextView companyPropertyView;
    private TextView companySizeView;
    private TextView jobSortView;
    private TextView jobTagView;
    private TextView saveView;
    private TextView cancelView;
    private TextView workContentView;
    private TextView workTitleHintView;
    /**
     * Replaced in initData by the launching intent's parameters; the statistics and title-hint
     * keys are read from it.
     */
    private HashMap<String, String> statisticsParams = new HashMap<>();
    /**
     * Reused for each save; saveWork clears it first so no key is left over from an earlier
     * attempt.
     */
    private HashMap<String, String> saveParams = new HashMap<>();
    private String divId = "";
    /**
     * Industry code, set either by the company suggestion or by the industry picker, and sent as
     * calling_id.
     */
    private String callingIds = "";
    /**
     * Sent as is in the save request; divId is sent as both div_id and work_id.
     */
    private String resumeId = "";

    /**
     * Shared by the skip and save buttons. Skip posts its statistics value and closes the screen
     * without saving anything.
     */
    private void handleBottomAction(int viewId) {
        if (viewId == R.id.tv_save) {
            saveWork();
        } else if (viewId == R.id.tv_skip) {
            NetWorkRequest.postRequest(CommonUtils.getMapValue(statisticsParams, "work_statistics_skip"));
            finish();
        }
    }

    /**
     * Must run after findViews, because it writes to workTitleHintView, cancelView and saveView.
     */
    private void initData() {
        statisticsParams = CommonUtils.getIntentParams(this);
        String hintText = CommonUtils.getMapValue(statisticsParams, "work_title_hint");
        if (!TextUtils.isEmpty(hintText)) {
            workTitleHintView.setText(hintText);
        }
        cancelView.setVisibility(View.GONE);
        saveView.setText("完成");
        NetWorkRequest.postRequest(CommonUtils.getMapValue(statisticsParams, "work_statistics_show"));

        // When the user picks a company suggestion, industry, company type and company size are
        // filled in from the chosen JSON object. Each gets a display text plus a code, as if
        // chosen in its own picker.
        InputSuggestPopup.showWithClickListener(this, companyNameEdit, "company_info", new InputSuggestPopup.SuggestClickListener() {
            @Override
            public void onItemClick(InputSuggestPopup popup, Object selectedItem) {
                try {
                    JSONObject companyJson = (JSONObject) selectedItem;
                    callingIds = companyJson.optString("calling_ids");
                    industryView.setText(companyJson.optString("calling"));
                    companyPropertyView.setText(companyJson.optString("property"));
                    // The code goes in the tag, because saveWork reads com_property from the tag
                    // and the view text only as com_property_str.
                    companyPropertyView.setTag(companyJson.optString("property_id"));
                    companySizeView.setText(companyJson.optString("size"));
                    companySizeView.setTag(companyJson.optString("size_id"));
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * Each view fetched with findClickableView is handled by id in onClick's switch.
     */
    private void findViews() {
        companyNameEdit = findViewById(R.id.et_companyName);
        positionNameEdit = findViewById(R.id.et_positionName);
        averageSalaryEdit = (EditText) findViewSafely(R.id.et_averageSalary);

        workContentView = (TextView) findClickableView(R.id.tv_workContent, true);
        startTimeView = (TextView) findClickableView(R.id.tv_startTime, true);
        endTimeView = (TextView) findClickableView(R.id.tv_endTime, true);
        industryView = (TextView) findViewSafely(R.id.tv_industry);
        salarySecrecyView = (TextView) findClickableView(R.id.tv_salarySecrecy, true);
        companyPropertyView = (TextView) findViewSafely(R.id.tv_companyProperty);
        companySizeView = (TextView) findViewSafely(R.id.tv_companySize);
        workTitleHintView = (TextView) findViewSafely(R.id.tv_workTitleHint);
        jobSortView = (TextView) findClickableView(R.id.tv_jobSort, true);
        jobTagView = (TextView) findClickableView(R.id.tv_jobTag, true);
        hideCompanyImage = (ImageView) findClickableView(R.id.iv_hideCompany, true);
        saveView = (TextView) findClickableView(R.id.tv_save, true);
        cancelView = (TextView) findClickableView(R.id.tv_cancel, true);

        findClickableView(R.id.tv_skip, true);

        findClickableView(R.id.rl_industry, true);
        findClickableView(R.id.rl_companyProperty, true);
        findClickableView(R.id.rl_companySize, true);
    }

    /**
     * Each check shows a dialog and returns at the first failure, so the user sees one problem at
     * a time. The order is: company name (4 to 30 chars), position (2 to 12 chars), job category,
     * salary, start and end time, start before end, and work content (at least 10 chars).
     */
    private void saveWork() {
        String companyName = companyNameEdit.getText().toString().trim();
        String positionName = positionNameEdit.getText().toString().trim();
        String workStartTime = startTimeView.getText().toString().trim();
        String workEndTime = endTimeView.getText().toString().trim();
        String workContent = workContentView.getText().toString();

        if (TextUtils.isEmpty(companyName)) {
            showMessageDialog("请输入公司名称!");
            return;
        }

        if (companyName.trim().length() < 4 || companyName.trim().length() > 30) {
            showMessageDialog("请输入4-30个字符的公司名称");
            return;
        }

        if (TextUtils.isEmpty(positionName)) {
            showMessageDialog("请输入职位名称!");
            return;
        }

        if (positionName.trim().length() < 2 || positionName.trim().length() > 12) {
            showMessageDialog("请输入2-12个字符的职位名称!");
            return;
        }

        if (TextUtils.isEmpty(jobSortView.getText())) {
            showMessageDialog("请选择职位类别");
            return;
        }

        if (TextUtils.isEmpty(averageSalaryEdit.getText())) {
            showMessageDialog("请输入平均月薪");
            return;
        }

        if (TextUtils.isEmpty(workStartTime)) {
            showMessageDialog("请选择入职时间!");
            return;
        }

        if (TextUtils.isEmpty(workEndTime)) {
            showMessageDialog("请选择离职时间!");
            return;
        }

        // Dates are compared as numbers after replacing the separators
        workStartTime = workStartTime.trim();
        // Each dash becomes a zero so the date can be parsed as one integer, e.g. 2019-05 gives
        // 2019005 and 2020-01 gives 2020001.
        String startDigits = workStartTime.replaceAll("-", "0");
        String endDigits;

        // The open-ended end value offered by the end-time picker is compared as the current date.
        if (workEndTime.equals("至今")) {
            String today = CommonUtils.getCurrentDate();
            endDigits = today.trim().replaceAll("-", "0");
        } else {
            endDigits = workEndTime.trim().replaceAll("-", "0");
        }

        // Equal values are rejected too, so the start month must come strictly before the end
        // month.
        if (Integer.valueOf(startDigits) >= Integer.valueOf(endDigits)) {
            showMessageDialog("离职时间必须大于入职时间");
            return;
        }

        if (TextUtils.isEmpty(workContent)) {
            showMessageDialog("请输入10-2000字的工作内容");
            return;
        }

        if (!TextUtils.isEmpty(workContent) && workContent.length() < 10) {
            showMessageDialog("请输入10-2000字的工作内容");
            return;
        }

        // The loading dialog is dismissed only in the callback's finally block.
        showLoadingDialog("保存中...");
        saveParams.clear();
        saveParams.put("part", "work");
        saveParams.put("div_id", divId);
        saveParams.put("work_id", divId);
        saveParams.put("resume_id", resumeId);
        // The month value gets day 01 appended, so 2019-05 is sent as 2019-05-01. The open-ended
        // end time is sent as an empty string.
        saveParams.put("start_time", workStartTime + "-01");
        saveParams.put("end_time", workEndTime.equals("至今") ? "" : workEndTime + "-01");
        saveParams.put("company_name", companyName);
        saveParams.put("station", positionName);
        saveParams.put("calling_id", callingIds);
        saveParams.put("calling_id_str", industryView.getText().toString());
        saveParams.put("work_content", workContent);
        saveParams.put("job_type", "1");
        saveParams.put("salary_month", averageSalaryEdit.getText().toString().trim());

        String salarySecrecyTag = CommonUtils.getViewTag(salarySecrecyView);
        // Tag "1" means the salary is kept secret, so is_salary_show is "0". Any other tag value
        // sends "1".
        saveParams.put("is_salary_show", !salarySecrecyTag.equals("1") ? "1" : "0");
        saveParams.put("com_size_str", companySizeView.getText().toString().trim());
        saveParams.put("com_property_str", companyPropertyView.getText().toString().trim());
        saveParams.put("com_size", CommonUtils.getViewTag(companySizeView));
        saveParams.put("com_property", CommonUtils.getViewTag(companyPropertyView));
        // job_tags is the JSON array text that setJobTags stored in the tag view.
        saveParams.put("job_tags", CommonUtils.getViewTag(jobTagView));
        saveParams.put("jobsort_id", CommonUtils.getViewTag(jobSortView));
        saveParams.put("hide_company", CommonUtils.getViewTag(hideCompanyImage));
        NetWorkRequest.request(this, "save_resume", saveParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        ToastUtil.showToast("保存成功");
                        finish();
                    } else {
                        ToastUtil.showToast(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                    ToastUtil.showToast("保存失败");
                } finally {
                    NetWorkRequest.postRequest(CommonUtils.getMapValue(statisticsParams, "work_statistics_save"));
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Tags depend on the job category, so picking them is blocked until a category is chosen. The
     * current category code and the current tag JSON are passed along, and the result returns
     * under request code 0x105.
     */
    private void openJobTagSelect() {
        if (TextUtils.isEmpty(jobSortView.getText())) {
            showMessageDialog("请先选择职位类别");
            return;
        }
        Intent intent = new Intent(this, ResumeSelectJobTagActivity.class);
        intent.putExtra("comeFromThatActivity", ResumeWorkOtherActivity.class.getSimpleName());
        intent.putExtra("jobsort_id", CommonUtils.getViewTag(jobSortView));
        intent.putExtra("work_id", divId);
        intent.putExtra("jobsort_tag", CommonUtils.getViewTag(jobTagView));
        CommonUtils.startActivityForResult(this, intent, 0x105);
    }

    /**
     * The view shows only the tag_name fields joined by ", ". The whole array is kept as the tag
     * for saving and for reopening the tag screen.
     */
    private void setJobTags(JSONArray jsonArray) {
        if (jsonArray == null)
            return;
        jobTagView.setText(JsonUtils.joinField(jsonArray, ", ", "tag_name"));
        jobTagView.setTag(jsonArray.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first item of the industry result is used: its name is shown and its code
        // becomes callingIds.
        if (requestCode == 0x101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    industrySelectData = data.getStringExtra("selectData");
                    JSONArray jsonArray = new JSONArray(industrySelectData);
                    if (jsonArray.length() > 0) {
                        JSONObject item = jsonArray.optJSONObject(0);
                        industryView.setText(item.optString("name"));
                        callingIds = item.optString("code");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 0x102 && resultCode == Activity.RESULT_OK) {
            // Company type and size results carry a display name and a code, stored as the view
            // text and the view tag.
            companyPropertyView.setText(data.getStringExtra("name"));
            companyPropertyView.setTag(data.getStringExtra("code"));
        } else if (requestCode == 0x103 && resultCode == Activity.RESULT_OK) {
            companySizeView.setText(data.getStringExtra("name"));
            companySizeView.setTag(data.getStringExtra("code"));
        } else if (requestCode == 0x104 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                jobSortSelectData = data.getStringExtra("selectData");
                JSONArray array = new JSONArray(jobSortSelectData);
                if (array.length() > 0) {
                    JSONObject item = array.optJSONObject(0);
                    jobSortView.setText(item.optString("name"));
                    jobSortView.setTag(item.optString("code"));
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        if (requestCode == 0x105 && resultCode == Activity.RESULT_OK) {
            try {
                // The tag screen returns its selection as a JSON array under selectJobTag; a parse
                // failure only logs and keeps the old tags.
                String selectData = data.getStringExtra("selectJobTag");
                JSONArray jsonArray = new JSONArray(selectData);
                setJobTags(jsonArray);
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        // The work content editor returns the full text, which replaces the current content.
        if (requestCode == 0x106 && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("content");
            workContentView.setText(content);
        }
    }

    /**
     * Back always asks for confirmation first. Cancel does nothing, so the edits stay on screen.
     */
    @Override
    public void onBackPressed() {
        hideKeyBoard();
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "您正在修改，是否直接退出");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show();
    }


    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any picker or screen opens.
        super.onClick(view);
        hideKeyBoard();
        switch (view.getId()) {
            case R.id.tv_startTime:
                // The arguments passed to OptionPickerHelper are used as given; the end-time
                // picker also gets the open-ended option that saveWork checks for.
                OptionPickerHelper.getInstance().showNumberPicker(this, startTimeView, 2, "2", "");
                break;
            case R.id.tv_endTime:
                OptionPickerHelper.getInstance().showNumberPickerWithUnit(this, endTimeView, "", 2, "2", "至今", "");
                break;
            case R.id.rl_industry:
                // If there is no earlier picker result but a company suggestion set callingIds, a
                // one-item selection is built from that code and the shown name, so the picker
                // opens with it.
                if (TextUtils.isEmpty(industrySelectData) && !TextUtils.isEmpty(callingIds)) {
                    industrySelectData = CategorySelectWidgetActivity.buildSingleCategoryJson(callingIds, industryView.getText().toString());
                }
                startActivityForResult(CategorySelectWidgetActivity.createIndustryIntent(this, industrySelectData), 0x101);
                break;
            case R.id.rl_companyProperty:
                HashMap<String, String> params = new HashMap<>();
                params.clear();
                params.put("titleName", "公司性质");
                params.put("parentcode", "");
                params.put("apiName", "");
                // A fixed option list in single-quoted JSON. The picker returns the chosen name
                // and code, which onActivityResult reads for request 0x102.
                params.put("selectData", "[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]");
                params.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, params, 0x102);
                break;
            case R.id.rl_companySize:
                params = new HashMap<>();
                params.put("titleName", "公司规模");
                params.put("parentcode", "");
                params.put("apiName", "");
                // Same pattern as company type; the result comes back under 0x103.
                params.put("selectData", "[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]");
                params.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, params, 0x103);
                break;
            case R.id.tv_salarySecrecy:
                String secrecyTag = CommonUtils.getViewTag(salarySecrecyView);
                // Toggles the secrecy tag between "1" and "0". An empty tag counts as off, so the
                // first tap sets "1". The icon is then chosen from the new tag.
                if (!TextUtils.isEmpty(secrecyTag) && secrecyTag.equals("1")) {
                    salarySecrecyView.setTag("0");
                } else {
                    salarySecrecyView.setTag("1");
                }
                salarySecrecyView.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getViewTag(salarySecrecyView).equals("1") ? R.mipmap.dianjixiaoguo : R.mipmap.jubaomorenyuan, 0, 0, 0);
                break;
            case R.id.tv_workContent:
                CommonUtils.startActivityForResult(this, ResumeWorkContentActivity.class, "content", workContentView.getText().toString(), 0x106);
                break;
            case R.id.tv_jobSort:
                // Builds a one-item selection from the shown category when there is no picker JSON
                // yet, as for industry.
                if (TextUtils.isEmpty(jobSortSelectData) && !TextUtils.isEmpty(jobSortView.getText())) {
                    jobSortSelectData = CategorySelectWidgetActivity.buildSingleCategoryJson(CommonUtils.getViewTag(jobSortView), jobSortView.getText().toString());
                }
                startActivityForResult(CategorySelectWidgetActivity.createJobCategoryIntent(this, jobSortSelectData), 0x104);
                break;
            case R.id.iv_hideCompany:
                // Toggles the tag between "1" and "0" and swaps the icon: a view whose tag was "1"
                // gets guanx1 and tag "0". The tag is sent as hide_company.
                boolean isHideCompany = TextUtils.equals(CommonUtils.getViewTag(hideCompanyImage), "1");
                hideCompanyImage.setImageResource(isHideCompany ? R.mipmap.guanx1 : R.mipmap.kaix1);
                hideCompanyImage.setTag(!isHideCompany ? "1" : "0");
                break;
            case R.id.tv_skip:
            case R.id.tv_save:
                handleBottomAction(view.getId());
                break;
            case R.id.tv_jobTag:
                openJobTagSelect();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_work_other);
        initStatusBar(R.color.white);
        findViews();
        initData();
    }

}
