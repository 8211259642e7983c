/*
 * Edits one work-experience entry of a resume inside a fragment whose arguments carry the entry as
 * a JSON string, the simple name of the calling activity and an attachment resume id. onCreate
 * parses that JSON into resumeJson. onCreateView inflates and binds the views once, then
 * setupViews copies resumeJson into them and attaches the company-name listeners a single time.
 * Picker screens opened from onClick report back to onActivityResult under request codes 257 to
 * 262, and each selection is kept as visible text plus a code in the view's tag. saveResume
 * validates the form and posts "save_resume", showDeleteConfirm posts "delete_resume", and both
 * mark the host activity RESULT_OK on success.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.InputSuggestPopup;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View tags act as the form's hidden values: workTypeText holds the job type code, the company
 * size and property texts hold their codes, jobSortText holds the job category id, jobTagText
 * holds the selected tags as a JSON array string, and salarySecrecyText holds "1" when salary
 * secrecy is on.
 */
public class ResumeWorkFragment extends BaseFragment {
    private View rootView;
    /**
     * The root view is cached and setupViews runs on every onCreateView, so this flag keeps the
     * suggestion popup and the text watcher from being attached to the same EditText more than
     * once.
     */
    private boolean inputListenersAttached = false;
    /**
     * Industry code sent as calling_id. It is filled from resume calling_id, from a company
     * suggestion's calling_ids or from the industry picker's code, and it is reset to "" whenever
     * the company name is cleared.
     */
    private String callingIds = "";
    /**
     * Shared by the delete and save requests; each request clears it before putting its own keys,
     * so no keys carry over from one to the other.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    private TextView jobTagText;
    private TextView industryText;
    private TextView companySizeText;
    private TextView companyPropertyText;
    private EditText averageSalaryInput;
    private TextView jobSortText;
    private TextView workTypeText;
    private TextView endTimeText;
    private TextView startTimeText;
    private EditText positionNameInput;
    private EditText companyNameInput;
    private TextView workContentText;
    private Switch hideCompanySwitch;
    private TextView salarySecrecyText;
    /**
     * Last industry picker result as a JSON array string; it is passed back to the picker so the
     * current choice is preselected when the picker opens again.
     */
    private String industrySelectData;
    private RelativeLayout hideCompanyLayout;
    /**
     * Last job category picker result, reused in the same way as industrySelectData to preselect
     * the picker.
     */
    private String jobSortSelectData;
    private View hideCompanyLine;
    /**
     * Optional callback, set through setSaveListener, that is invoked only after the server
     * reports a successful save.
     */
    private SaveListener saveListener;
    /**
     * Empty for a new entry. A non-empty id from resumeJson marks an existing entry and is sent as
     * both div_id and work_id.
     */
    private String workId = "";
    private String resumeId = "";

    private LinearLayout companyOtherInfoLayout;
    private LinearLayout positionNameLayout;
    private LinearLayout jobTagLayout;
    private View jobTagLine;
    private View positionNameLine;

    /**
     * Shows the company detail block only while a company name is present; clearing the name also
     * wipes industry, property and size text and codes, so stale company details are never saved.
     * The position and job tag rows are only ever made visible here, never hidden again, so once
     * revealed they stay shown.
     */
    private void updateLayoutVisibility() {
        if (!TextUtils.isEmpty(companyNameInput.getText().toString())) {
            companyOtherInfoLayout.setVisibility(View.VISIBLE);
        } else {
            companyOtherInfoLayout.setVisibility(View.GONE);
            callingIds = "";
            industryText.setText("");
            companyPropertyText.setText("");
            companyPropertyText.setTag("");
            companySizeText.setText("");
            companySizeText.setTag("");
        }

        // A chosen job category reveals both the position name row and the job tag row together
        // with their divider lines.
        if (!TextUtils.isEmpty(jobSortText.getText().toString())) {
            positionNameLayout.setVisibility(View.VISIBLE);
            jobTagLayout.setVisibility(View.VISIBLE);
            jobTagLine.setVisibility(View.VISIBLE);
            positionNameLine.setVisibility(View.VISIBLE);
        }

        // Existing position names or job tags, for example loaded from resumeJson, reveal their
        // own rows even when no category is shown.
        if (!TextUtils.isEmpty(positionNameInput.getText().toString())) {
            positionNameLayout.setVisibility(View.VISIBLE);
            positionNameLine.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(jobTagText.getText().toString())) {
            jobTagLayout.setVisibility(View.VISIBLE);
            jobTagLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs the three inputs under the argument keys that onCreate reads back; the work data may
     * be null or empty for a new entry.
     */
    public static ResumeWorkFragment newInstance(String resumeWorkData, String comeFromActivity, String annexResumeId) {
        ResumeWorkFragment fragment = new ResumeWorkFragment();
        Bundle args = new Bundle();
        args.putString("resumeWorkData", resumeWorkData);
        args.putString("comeFromThatActivity", comeFromActivity);
        args.putString("intent_key_create_enclosure_resume_id", annexResumeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * fillFromResume runs first so the final visibility pass sees the loaded company name,
     * category, position and tags.
     */
    private void setupViews() {
        fillFromResume();

        if (!inputListenersAttached) {
            inputListenersAttached = true;
            // Choosing a suggested company hands its JSON object to onCompanyInfoLoaded, which
            // fills industry, property and size.
            InputSuggestPopup.showWithClickListener(getActivity(), companyNameInput, "company_info",
                    (sender, value) -> onCompanyInfoLoaded(sender, value)
            );

            companyNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit of the company name re-runs the visibility rules, so deleting the
                    // whole name immediately hides and clears the company details.
                    updateLayoutVisibility();
                }
            });
        }

        updateLayoutVisibility();
    }

    /**
     * Runs once per inflated root view. Views fetched through findClickableViewOf are assumed to
     * route their clicks to onClick, where they are dispatched by id.
     */
    private void bindViews() {
        companyNameInput = (EditText) findViewOf(rootView, R.id.et_companyName);
        positionNameInput = (EditText) findViewOf(rootView, R.id.et_positionName);
        averageSalaryInput = (EditText) findViewOf(rootView, R.id.et_averageSalary);
        workContentText = (TextView) findClickableViewOf(rootView, R.id.tv_workContentInput, true);
        hideCompanySwitch = (Switch) findViewOf(rootView, R.id.switch_hideCompany);
        hideCompanyLayout = (RelativeLayout) findViewOf(rootView, R.id.rl_hideCompany);
        hideCompanyLine = findViewOf(rootView, R.id.view_hideCompanyLine);
        workTypeText = (TextView) findViewOf(rootView, R.id.tv_workType);
        startTimeText = (TextView) findClickableViewOf(rootView, R.id.tv_startTime, true);
        endTimeText = (TextView) findClickableViewOf(rootView, R.id.tv_endTime, true);
        industryText = (TextView) findViewOf(rootView, R.id.tv_industry);
        salarySecrecyText = (TextView) findClickableViewOf(rootView, R.id.tv_salarySecrecy, true);
        companyPropertyText = (TextView) findViewOf(rootView, R.id.tv_companyProperty);
        companySizeText = (TextView) findViewOf(rootView, R.id.tv_companySize);
        jobSortText = (TextView) findClickableViewOf(rootView, R.id.tv_jobSort, true);
        jobTagText = (TextView) findClickableViewOf(rootView, R.id.tv_jobTag, true);
        companyOtherInfoLayout = (LinearLayout) findViewOf(rootView, R.id.ll_companyOtherInfo);
        positionNameLayout = (LinearLayout) findViewOf(rootView, R.id.ll_positionName);
        jobTagLayout = (LinearLayout) findViewOf(rootView, R.id.ll_jobTag);
        jobTagLine = findViewOf(rootView, R.id.view_jobTagLine);
        positionNameLine = findViewOf(rootView, R.id.view_positionNameLine);

        // clickable rows; the work type row stays hidden
        findClickableViewOf(rootView, R.id.rl_workType, true).setVisibility(View.GONE);
        // Tapping the industry, property and size rows opens pickers; the TextViews inside these
        // rows show their results.
        findClickableViewOf(rootView, R.id.rl_industry, true);
        findClickableViewOf(rootView, R.id.rl_companyProperty, true);
        findClickableViewOf(rootView, R.id.rl_companySize, true);

        // Work type defaults to code "1" with its matching label, and fillFromResume can override
        // both from job_type.
        workTypeText.setText("全职");
        workTypeText.setTag("1");

        // All optional sections start hidden; updateLayoutVisibility reveals them once the related
        // fields have content.
        companyOtherInfoLayout.setVisibility(View.GONE);
        positionNameLayout.setVisibility(View.GONE);
        jobTagLayout.setVisibility(View.GONE);
        jobTagLine.setVisibility(View.GONE);
        positionNameLine.setVisibility(View.GONE);
    }

    private String comeFromActivity = "";
    private String annexResumeId = "";

    /**
     * True for any host other than ResumeCreateWorkActivity, including a null host; the value is
     * passed as the last argument of dismissDialogWithResult after a save.
     */
    private boolean isFromEditActivity() {
        return !(getActivity() instanceof ResumeCreateWorkActivity);
    }

    /**
     * Called by the company suggestion popup. A value that is not a JSONObject throws a
     * ClassCastException, which is logged and leaves the fields unchanged.
     */
    private void onCompanyInfoLoaded(InputSuggestPopup popup, Object value) {
        try {
            JSONObject jsonObject = (JSONObject) value;
            callingIds = jsonObject.optString("calling_ids");
            industryText.setText(jsonObject.optString("calling"));
            companyPropertyText.setText(jsonObject.optString("property"));
            companyPropertyText.setTag(jsonObject.optString("property_id"));
            companySizeText.setText(jsonObject.optString("size"));
            companySizeText.setTag(jsonObject.optString("size_id"));
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            // The popup is dismissed in finally, so it closes whether or not the fields could be
            // filled.
            popup.dismiss();
        }
    }

    /**
     * If both dates are still empty, picking a start date chains straight into the end date picker
     * through onFinish. Otherwise only the tapped date's picker opens.
     */
    private void showDatePicker(final boolean isStartTime) {
        if (TextUtils.isEmpty(startTimeText.getText().toString()) && TextUtils.isEmpty(endTimeText.getText().toString())) {
            OptionPickerHelper.OptionPickerSimpleListener listener = new OptionPickerHelper.OptionPickerSimpleListener() {
                @Override
                public void onFinish() {
                    // The end picker offers "至今" as an extra choice, and it stands for an open end
                    // date: saveResume sends an empty end_time for it, and fillFromResume shows it
                    // when end_time is empty.
                    OptionPickerHelper.getInstance().showNumberPickerWithUnit(getActivity(), endTimeText, "", 2, "2", "至今", "离职时间");
                }
            };
            OptionPickerHelper.getInstance().showNumberPickerWithCallback(getActivity(), startTimeText, 2, "2", "入职时间", listener);
        } else {
            if (isStartTime) {
                OptionPickerHelper.getInstance().showNumberPicker(getActivity(), startTimeText, 2, "2", "入职时间");
            } else {
                OptionPickerHelper.getInstance().showNumberPickerWithUnit(getActivity(), endTimeText, "", 2, "2", "至今", "离职时间");
            }
        }
    }

    private void openJobTagSelect() {
        // Job tags depend on the category, so the tag screen is refused until a category has been
        // chosen.
        if (TextUtils.isEmpty(jobSortText.getText())) {
            showMessageDialog("请先选择职位类别");
            return;
        }

        Intent intent = new Intent(getActivity(), ResumeSelectJobTagActivity.class);
        intent.putExtra("comeFromThatActivity", ResumeWorkActivity.class.getSimpleName());
        // The category id and the current tag JSON come from the view tags, letting the tag screen
        // preselect what is already chosen; its result returns under code 261.
        intent.putExtra("jobsort_id", CommonUtils.getViewTag(jobSortText));
        intent.putExtra("work_id", workId);
        intent.putExtra("jobsort_tag", CommonUtils.getViewTag(jobTagText));
        CommonUtils.startActivityForResult(this, intent, 261);
    }

    /**
     * A null array, for example resumeJson without jobsort_tag, leaves the current tags untouched,
     * while an empty array clears them.
     */
    private void setJobTags(JSONArray jobTagArray) {
        if (jobTagArray == null) {
            return;
        }

        // The visible text joins each element's tag_name with ", ", and the full array string goes
        // into the tag so it can be sent as job_tags.
        String jobTagStr = JsonUtils.joinField(jobTagArray, ", ", "tag_name");
        jobTagText.setText(jobTagStr);
        jobTagText.setTag(jobTagArray.toString());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, or when the work data is empty or malformed JSON, resumeJson stays
        // null, fillFromResume does nothing and the form keeps the defaults set in bindViews.
        if (getArguments() != null) {
            annexResumeId = getArguments().getString("intent_key_create_enclosure_resume_id");
            comeFromActivity = getArguments().getString("comeFromThatActivity");
            String resumeWorkData = getArguments().getString("resumeWorkData");
            if (!TextUtils.isEmpty(resumeWorkData)) {
                try {
                    resumeJson = new JSONObject(resumeWorkData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Copies resumeJson into the views, and any exception is only printed. Because setupViews
     * calls it on every onCreateView, a recreated view is refilled from resumeJson rather than
     * kept as the user left it.
     */
    private void fillFromResume() {
        try {
            if (null != resumeJson) {
                resumeId = resumeJson.optString("resume_id");
                workId = resumeJson.optString("work_id");
                String endTime = resumeJson.optString("end_time");
                String workContent = resumeJson.optString("work_content");

                // The server stores the industry as calling_id plus a display string,
                // calling_id_str, which is the same pair that saveResume sends back.
                callingIds = resumeJson.optString("calling_id");
                industryText.setText(resumeJson.optString("calling_id_str"));
                workContentText.setText(workContent);
                companyNameInput.setText(resumeJson.optString("company_name"));
                positionNameInput.setText(resumeJson.optString("station"));
                // An empty end_time means the job is ongoing and is shown as the open-end label.
                // Any other value is shown through CommonUtils.formatYearMonth.
                endTimeText.setText(endTime.equals("") ? "至今" : CommonUtils.formatYearMonth(endTime));
                startTimeText.setText(CommonUtils.formatYearMonth(resumeJson.optString("start_time")));
                jobSortText.setText(resumeJson.optString("jobsort_name"));
                jobSortText.setTag(resumeJson.optString("jobsort_id"));
                setJobTags(resumeJson.optJSONArray("jobsort_tag"));

                // Missing job_type defaults to "1". "3" and "2" get their own labels, and any
                // other code gets the same label as "1" while the raw code is kept in the tag.
                String jobType = resumeJson.optString("job_type", "1");
                workTypeText.setTag(jobType);
                if (jobType.equals("3")) {
                    workTypeText.setText("实习");
                } else if (jobType.equals("2")) {
                    workTypeText.setText("兼职");
                } else {
                    workTypeText.setText("全职");
                }

                companySizeText.setText(resumeJson.optString("com_size_str"));

                companyPropertyText.setText(resumeJson.optString("com_property_str"));

                averageSalaryInput.setText(resumeJson.optString("salary_month"));

                // Server flag is inverted into the tag. For example, is_salary_show "0" gives tag
                // "1" (secrecy on), and saveResume turns tag "1" back into "0", so the value
                // round-trips.
                salarySecrecyText.setTag(resumeJson.optString("is_salary_show").equals("0") ? "1" : "0");

                companySizeText.setTag(resumeJson.optString("com_size"));
                companyPropertyText.setTag(resumeJson.optString("com_property"));
                // Icon reflects the secrecy tag just set, using the same rule as the toggle in
                // onClick.
                salarySecrecyText.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getViewTag(salarySecrecyText).equals("1") ? R.mipmap.dianjixiaoguo : R.mipmap.jubaomorenyuan, 0, 0, 0);

                // Hide-company switch is shown only for a new entry, one with an empty workId.
                hideCompanySwitch.setVisibility(TextUtils.isEmpty(workId) ? View.VISIBLE : View.GONE);

                // When opened from ResumeCreateWorkActivity, the switch is always shown and
                // restored from hide_company "1". For other callers, the switch row and its line
                // are hidden for existing entries.
                if (TextUtils.equals(comeFromActivity, ResumeCreateWorkActivity.class.getSimpleName())) {
                    boolean isHideCompany = TextUtils.equals(resumeJson.optString("hide_company"), "1");
                    hideCompanySwitch.setVisibility(View.VISIBLE);
                    hideCompanySwitch.setChecked(isHideCompany);
                } else {
                    hideCompanyLine.setVisibility(TextUtils.isEmpty(workId) ? View.VISIBLE : View.GONE);
                    hideCompanyLayout.setVisibility(!TextUtils.isEmpty(workId) ? View.GONE : View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is sent unless the user confirms. The entry is identified by part "work" and div_id
     * workId within the attachment resume annexResumeId.
     */
    public void showDeleteConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "是否确定删除此信息", "确定", "取消");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                //确定要删除简历
                showLoadingDialog("删除中...");
                requestParams.clear();
                requestParams.put("part", "work");
                requestParams.put("div_id", workId);
                requestParams.put("annex_resume_id", annexResumeId);
                NetWorkRequest.request(getActivity(), "delete_resume", requestParams, new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            // getBoolean throws JSONException when "success" is missing or not a
                            // boolean, and that path lands in the same failure message as a false
                            // value.
                            if (jsonResult.getBoolean("success")) {
                                // RESULT_OK on the host activity lets whoever started it know the
                                // resume changed. requireNonNull throws if the fragment has
                                // already been detached.
                                Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK);
                                dismissDialogWithResult("删除成功", true, true);
                            } else {
                                dismissDialogWithResult("删除失败", false, false);
                            }
                        } catch (JSONException e) {
                            dismissDialogWithResult("删除失败", false, false);
                            e.getLocalizedMessage();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Each branch runs only for RESULT_OK. Codes map to the pickers opened in onClick and
     * openJobTagSelect: 257 industry, 258 company property, 259 company size, 260 job category,
     * 261 job tags, 262 work content.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            try {
                // Only the first element of the returned array is used, and an empty array leaves
                // industry and callingIds unchanged. The raw string is still cached for the next
                // open.
                industrySelectData = data.getStringExtra("selectData");
                JSONArray jsonArray = new JSONArray(industrySelectData);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObj = jsonArray.optJSONObject(0);
                    industryText.setText(jsonObj.optString("name"));
                    callingIds = jsonObj.optString("code");
                    updateLayoutVisibility();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Property and size pickers return a single name/code pair as plain extras rather than
        // JSON.
        if (requestCode == 258 && resultCode == Activity.RESULT_OK) {
            companyPropertyText.setText(data.getStringExtra("name"));
            companyPropertyText.setTag(data.getStringExtra("code"));
            updateLayoutVisibility();
            return;
        }

        if (requestCode == 259 && resultCode == Activity.RESULT_OK) {
            companySizeText.setText(data.getStringExtra("name"));
            companySizeText.setTag(data.getStringExtra("code"));
            updateLayoutVisibility();
        }

        if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
            try {
                jobSortSelectData = data.getStringExtra("selectData");
                JSONArray jsonArray = new JSONArray(jobSortSelectData);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObj = jsonArray.optJSONObject(0);
                    jobSortText.setText(jsonObj.optString("name"));
                    String jobSortId = jsonObj.optString("code");
                    // The new code must be compared with the old tag before the tag is
                    // overwritten: if the category changed, the old job tags no longer apply and
                    // are cleared.
                    if (!TextUtils.equals(jobSortId, CommonUtils.getViewTag(jobSortText))) {
                        setJobTags(new JSONArray());
                    }
                    jobSortText.setTag(jobSortId);
                    // An empty position name is prefilled with the category name, which also makes
                    // the position row visible on the following updateLayoutVisibility call.
                    if (TextUtils.isEmpty(positionNameInput.getText())) {
                        positionNameInput.setText(jobSortText.getText());
                    }
                }
                updateLayoutVisibility();
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        // The tag screen returns the full selection as a JSON array string, which replaces the
        // current tags.
        if (requestCode == 261 && resultCode == Activity.RESULT_OK) {
            try {
                String jobTags = data.getStringExtra("selectJobTag");
                JSONArray jobTagArray = new JSONArray(jobTags);
                setJobTags(jobTagArray);
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        // The work content editor returns the edited text under "content", the same key used to
        // send it in onClick.
        if (requestCode == 262 && resultCode == Activity.RESULT_OK) {
            String workContent = data.getStringExtra("content");
            workContentText.setText(workContent);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Keyboard is hidden before any picker or screen opens so it does not cover it.
        hideKeyBoard();
        switch (v.getId()) {
            case R.id.rl_workType:
                OptionPickerHelper.getInstance().showPicker(getActivity(), workTypeText, "16", "");
                break;

            case R.id.rl_companyProperty: {
                HashMap<String, String> params = new HashMap<>();
                params.clear();
                params.put("titleName", "公司性质");
                params.put("parentcode", "");
                params.put("apiName", "");
                // Fixed single-select option list for company property. The picker returns the
                // chosen code and name under request code 258.
                String selectData = "[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]";

                params.put("selectData", selectData);
                params.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, params, 258);
                break;
            }

            case R.id.rl_companySize: {
                HashMap<String, String> params = new HashMap<>();
                params.put("titleName", "公司规模");
                params.put("parentcode", "");
                params.put("apiName", "");
                String selectData = "[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]";
                params.put("selectData", selectData);
                params.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, params, 259);
                break;
            }

            case R.id.rl_industry:
                // On the first open after loading, no picker result is cached yet, so a one-item
                // selection is built from the current code and text to preselect it.
                if (TextUtils.isEmpty(industrySelectData) && !TextUtils.isEmpty(callingIds)) {
                    industrySelectData = CategorySelectWidgetActivity.buildSingleCategoryJson(callingIds, industryText.getText().toString());
                }
                startActivityForResult(CategorySelectWidgetActivity.createIndustryIntent(getActivity(), industrySelectData), 257);
                break;

            case R.id.tv_jobSort:
                // Same seeding as the industry row, using the category id from the jobSortText tag
                // and its visible name.
                if (TextUtils.isEmpty(jobSortSelectData) && !TextUtils.isEmpty(jobSortText.getText())) {
                    jobSortSelectData = CategorySelectWidgetActivity.buildSingleCategoryJson(CommonUtils.getViewTag(jobSortText), jobSortText.getText().toString());
                }
                startActivityForResult(CategorySelectWidgetActivity.createJobCategoryIntent(getActivity(), jobSortSelectData), 260);
                break;

            case R.id.tv_jobTag:
                openJobTagSelect();
                break;

            // Toggles the tag between "1" and "0"; an empty or missing tag counts as off, so the
            // first tap turns secrecy on.
            case R.id.tv_salarySecrecy: {
                String isSalarySecrecy = CommonUtils.getViewTag(salarySecrecyText);
                if (!TextUtils.isEmpty(isSalarySecrecy) && isSalarySecrecy.equals("1")) {
                    salarySecrecyText.setTag("0");
                } else {
                    salarySecrecyText.setTag("1");
                }

                salarySecrecyText.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getViewTag(salarySecrecyText).equals("1") ? R.mipmap.dianjixiaoguo : R.mipmap.jubaomorenyuan, 0, 0, 0);
                break;
            }

            case R.id.tv_endTime:
                showDatePicker(false);
                break;

            case R.id.tv_startTime:
                showDatePicker(true);
                break;

            case R.id.tv_workContentInput:
                // The current text is sent under "content" so the editor opens with it; the edited
                // text returns under code 262.
                CommonUtils.startActivityForResult(this, ResumeWorkContentActivity.class, "content", workContentText.getText().toString(), 262);
                break;

            default:
                break;
        }
    }

    /**
     * Parsed entry from the arguments; null means a new entry or unreadable data.
     */
    private JSONObject resumeJson = null;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated and bound only once per fragment instance, so later calls reuse the
        // same views and their current state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_common_resume_work, container, false);
            bindViews();
        }

        // A reused root view may still be attached to its previous container, and it has to be
        // detached before it can be returned for a new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        setupViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.white);
    }

    /**
     * Checks run in screen order, and the first failure shows a message and stops the save.
     * Lengths are counted in chars of the trimmed text, so company names must be 4 to 30 and
     * position names 2 to 12.
     */
    public void saveResume() {
        String companyName = companyNameInput.getText().toString().trim();
        String positionName = positionNameInput.getText().toString().trim();
        String startTime = startTimeText.getText().toString().trim();
        String endTime = endTimeText.getText().toString().trim();
        String workContent = workContentText.getText().toString();

        if (TextUtils.isEmpty(companyName)) {
            showMessageDialog("请输入公司名称!");
            return;
        } else if (companyName.trim().length() < 4 || companyName.trim().length() > 30) {
            showMessageDialog("请输入4-30个字符的公司名称");
            return;
        } else if (TextUtils.isEmpty(jobSortText.getText())) {
            showMessageDialog("请选择任职职位");
            return;
        } else if (TextUtils.isEmpty(positionName)) {
            showMessageDialog("请输入职位名称!");
            return;
        } else if (positionName.trim().length() < 2 || positionName.trim().length() > 12) {
            showMessageDialog("请输入2-12个字符的职位名称!");
            return;
        } else if (TextUtils.isEmpty(averageSalaryInput.getText().toString())) {
            showMessageDialog("请输平均月薪");
            return;
        } else if (TextUtils.isEmpty(startTime)) {
            showMessageDialog("请选择入职时间!");
            return;
        } else if (TextUtils.isEmpty(endTime)) {
            showMessageDialog("请选择离职时间!");
            return;
        } else {
            String targetEndTime;
            // Dates are made comparable as integers by turning each dash into a zero. For example,
            // "2019-03" becomes 2019003 and "2020-01" becomes 2020001, so the start is before the
            // end. An equal or later start is rejected.
            String targetStartTime = startTime.trim().replaceAll("-", "0");
            if (endTime.equals("至今")) {
                // The open-end label is compared against the current date from
                // CommonUtils.getCurrentDate, converted with the same dash rule.
                targetEndTime = CommonUtils.getCurrentDate().trim().replaceAll("-", "0");
            } else {
                targetEndTime = endTime.trim().replaceAll("-", "0");
            }
            int comparison = Integer.valueOf(targetStartTime).compareTo(Integer.valueOf(targetEndTime));
            if (comparison >= 0) {
                showMessageDialog("离职时间必须大于入职时间");
                return;
            }

            // An empty work content and one under 10 chars give the same message; no upper length
            // is checked here.
            if (TextUtils.isEmpty(workContent)) {
                showMessageDialog("请输入10-2000字的工作内容");
                return;
            }

            if (!TextUtils.isEmpty(workContent)) {
                if (workContent.length() < 10) {
                    showMessageDialog("请输入10-2000字的工作内容");
                    return;
                }
            }
            showLoadingDialog("保存中...");
            requestParams.clear();
            requestParams.put("part", "work");
            requestParams.put("div_id", workId);
            requestParams.put("work_id", workId);
            requestParams.put("resume_id", resumeId);
            // Picked dates carry only a year and month, so "-01" adds a day: "2019-03" is sent as
            // "2019-03-01". The open end is sent as an empty end_time.
            requestParams.put("start_time", startTime + "-01");
            requestParams.put("end_time", endTime.equals("至今") ? "" : endTime + "-01");
            requestParams.put("company_name", companyName);
            requestParams.put("station", positionName);
            requestParams.put("calling_id", callingIds);
            requestParams.put("calling_id_str", industryText.getText().toString());
            requestParams.put("work_content", workContent);
            requestParams.put("job_type", workTypeText.getTag().toString());
            requestParams.put("salary_month", averageSalaryInput.getText().toString().trim());
            // Inverse of the mapping in fillFromResume: secrecy tag "1" sends is_salary_show "0".
            requestParams.put("is_salary_show", CommonUtils.getViewTag(salarySecrecyText).equals("1") ? "0" : "1");
            requestParams.put("com_size_str", companySizeText.getText().toString().trim());
            requestParams.put("com_property_str", companyPropertyText.getText().toString().trim());
            requestParams.put("com_size", CommonUtils.getViewTag(companySizeText));
            requestParams.put("com_property", CommonUtils.getViewTag(companyPropertyText));
            // Tag and category values come from view tags through CommonUtils.getViewTag, so the
            // job tags travel as the JSON array string stored by setJobTags.
            requestParams.put("job_tags", CommonUtils.getViewTag(jobTagText));
            requestParams.put("jobsort_id", CommonUtils.getViewTag(jobSortText));
            // The switch state is always sent, even when the switch row is hidden.
            requestParams.put("hide_company", hideCompanySwitch.isChecked() ? "1" : "0");
            requestParams.put("annex_resume_id", annexResumeId);
            NetWorkRequest.request(getActivity(), "save_resume", requestParams, new StringCallback() {

                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getBoolean("success")) {
                            // The listener runs before the activity result is set and the dialog
                            // is dismissed.
                            if (saveListener != null) {
                                saveListener.saveSuccess();
                            }

                            getActivity().setResult(Activity.RESULT_OK);
                            dismissDialogWithResult("保存成功", true, isFromEditActivity());
                        } else {
                            // On a server-side failure, the server's "msg" is shown as a toast as
                            // well as the failure message; a reply that cannot be parsed shows
                            // only the failure message.
                            dismissDialogWithResult("保存失败", false, false);

                            ToastUtil.showToast(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        dismissDialogWithResult("保存失败", false, false);
                        e.getLocalizedMessage();
                    }
                }
            });
        }
    }

    /**
     * Only one listener is kept, and a new call replaces the previous one.
     */
    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * Lets the host react to a successful save without checking the activity result.
     */
    public interface SaveListener {
        public void saveSuccess();
    }
}
