/*
 * Collects resume-search conditions on one form and turns them into a parameter map for a new
 * search. onCreate sets up the filter presenter and the views, then copies any conditions passed
 * in the launching intent back into the form. Work years, age, height, education and photo are
 * chosen through FilterPresenter pickers bound to each row's TextView. Industry, current address
 * and desired position come back as JSON strings from CommonCodeMultiSelectActivity through
 * onActivityResult, and the work area comes from a WorkAddressPopup. applyCondition is the one
 * place that clears, restores or reads the whole form; on search it saves the map to history,
 * opens FindSearchResumeActivity and closes this screen.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.FilterPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.widget.BaseSelectPopup;
import com.lorrera.recruit.widget.CommonCodeMultiSelectActivity;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.WorkAddressPopup;

import java.util.HashMap;

import org.json.JSONObject;

public class FindSearchResumeEditConditionActivity extends BaseActivity {

    private EditText keywordsInput;
    private CheckBox lastPositionCheck;
    private EditText lastPositionInput;
    private TextView workYearsText;
    private TextView ageText;
    private CheckBox manCheck;
    private CheckBox womanCheck;
    private TextView workAddressText;
    private TextView callingText;
    private TextView heightText;
    private TextView minEduText;
    private TextView addressText;
    private TextView photoText;
    private TextView hopePositionText;
    private EditText specialtyInput;
    private RelativeLayout titleBgmLayout;

    /**
     * Created in onCreate before the views. Every picker row goes through it, and
     * applyCondition(2) also uses it to save search history.
     */
    private FilterPresenter conditionPicker;
    /**
     * Built on first open and then reused, so it is constructed with whatever areaData held at
     * that moment.
     */
    private WorkAddressPopup areaPopup;
    /**
     * Last area chosen in the popup. It stays null until a choice is made or after clearing, and
     * while null no exp_areas, exp_name or address_index keys are sent.
     */
    private JSONObject areaData;
    /**
     * Raw JSON strings returned by the multi-select screen. Each pairs with a comma-joined code
     * string below; the display names live in the matching TextViews. applyCondition(1) resets all
     * of them to empty.
     */
    private String callingsData = "";
    private String hopePositionData = "";
    private String hopePositionCode = "";
    private String callingsCode = "";
    private String addressData = "";
    private String addressCode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_find_search_resume_edit_condition);
        // The presenter must exist before initViews wires the click rows that call it.
        conditionPicker = DataFactory.getInstance().createFilterPresenter();
        conditionPicker.init(this);
        initViews();
        // Runs after initViews because restoring writes into the view fields, which are null until
        // found.
        loadCondition();
    }

    @Override
    protected void onDestroy() {
        // Dropped so the presenter is not held past this screen.
        conditionPicker = null;
        super.onDestroy();
    }

    private void loadCondition() {
        // Action 3 with the launch intent's extras. A null or empty map leaves the form blank.
        applyCondition(3, AppUtils.getIntentParams(this));
    }

    // action 1 clears all conditions, 3 restores the given ones, 2 builds the search parameters and starts the search
    private void applyCondition(int action, HashMap<String, String> params) {
        try {
            // Runs for every action. The whole body sits in one try, so an exception in any step,
            // such as a work-years text with no "-" when split below, ends the method without
            // starting a search.
            hideKeyboard();
            if (action == 1) {
                callingsData = "";
                addressData = "";
                callingsCode = "";
                areaData = null;
                addressCode = "";
                hopePositionCode = "";
                hopePositionData = "";
                keywordsInput.setText("");
                lastPositionInput.setText("");
                workYearsText.setText("");
                workYearsText.setTag("");
                ageText.setText("");
                ageText.setTag("");
                workAddressText.setText("");
                callingText.setText("");
                heightText.setText("");
                // Height and education tags go back to "0", the same value applyCondition(2) falls
                // back to when their tag is null or empty. The work-years and age tags go back to
                // "".
                heightText.setTag("0");
                minEduText.setText("");
                minEduText.setTag("0");
                addressText.setText("");
                photoText.setText("");
                hopePositionText.setText("");
                lastPositionCheck.setChecked(false);
                manCheck.setChecked(false);
                womanCheck.setChecked(false);
                specialtyInput.setText("");
            } else {
                String unlimitedText = "不限";
                // Restoring needs action 3 and a non-empty map; action 3 with nothing to restore
                // changes nothing.
                if (action == 3 && params != null && params.size() > 0) {
                    callingsData = AppUtils.getValue(params, "callingsData");
                    addressData = AppUtils.getValue(params, "liveAddressData");
                    hopePositionData = AppUtils.getValue(params, "exp_station_data");
                    addressCode = AppUtils.getValue(params, "cur_areas");
                    callingsCode = AppUtils.getValue(params, "callings");
                    hopePositionCode = AppUtils.getValue(params, "exp_station_code");
                    keywordsInput.setText(AppUtils.getValue(params, "keyword"));
                    lastPositionInput.setText(AppUtils.getValue(params, "station"));
                    hopePositionText.setText(AppUtils.getValue(params, "exp_station"));
                    specialtyInput.setText(AppUtils.getValue(params, "specialty"));
                    String minWorkYears = AppUtils.getValue(params, "workyear_min");
                    String maxWorkYears = AppUtils.getValue(params, "workyear_max");
                    // Rebuilds the picker's display form. For example, min "3" and max "5" give
                    // "3年-5年", min 不限 and max "5" give "不限-5年", and both 不限 give "不限-不限". The
                    // search branch parses this same form back.
                    if (!TextUtils.isEmpty(minWorkYears) && !TextUtils.isEmpty(maxWorkYears)) {
                        String separator = minWorkYears.equals(unlimitedText) ? "-" : "年-";
                        String maxPart = maxWorkYears.equals(unlimitedText) ? maxWorkYears : maxWorkYears + "年";
                        workYearsText.setText(minWorkYears + separator + maxPart);
                    }
                    workYearsText.setTag(AppUtils.getValue(params, "workyear_index"));
                    String minAge = AppUtils.getValue(params, "age_lower");
                    String maxAge = AppUtils.getValue(params, "age_upper");
                    if (!TextUtils.isEmpty(minAge) && !TextUtils.isEmpty(maxAge)) {
                        ageText.setText(minAge + "-" + maxAge);
                    }
                    ageText.setTag(AppUtils.getValue(params, "age_index"));
                    String sexStr = AppUtils.getValue(params, "sexStr");
                    // sexStr is the display string the search branch writes, so "男,女" checks both
                    // boxes and "" checks neither.
                    manCheck.setChecked(sexStr.contains("男"));
                    womanCheck.setChecked(sexStr.contains("女"));
                    workAddressText.setText(AppUtils.getValue(params, "exp_areasStr"));
                    callingText.setText(AppUtils.getValue(params, "callingsStr"));
                    heightText.setText(AppUtils.getValue(params, "stature_min_str"));
                    heightText.setTag(AppUtils.getValue(params, "height_index"));
                    minEduText.setText(AppUtils.getValue(params, "degree_minStr"));
                    minEduText.setTag(AppUtils.getValue(params, "degree_min"));
                    addressText.setText(AppUtils.getValue(params, "liveAddressStr"));
                    // has_photo "1" shows the photo label; any other value shows 不限.
                    photoText.setText("1".equals(AppUtils.getValue(params, "has_photo")) ? "有头像/生活照" : unlimitedText);
                    photoText.setTag(AppUtils.getValue(params, "has_photo"));
                    hopePositionText.setText(AppUtils.getValue(params, "exp_station"));
                } else if (action == 2) {
                    // Most conditions put their key even when empty, so the results screen gets a
                    // stable set of keys. searchText collects each non-empty display value
                    // followed by "+".
                    HashMap<String, String> newParams = new HashMap<>();
                    String keywords = keywordsInput.getText().toString().trim();
                    newParams.put("keyword", keywords);
                    String searchText = "";
                    if (!TextUtils.isEmpty(keywords)) {
                        searchText = keywords + "+";
                    }
                    String lastPosition = lastPositionInput.getText().toString();
                    newParams.put("st", lastPositionCheck.isChecked() ? "1" : "0");
                    newParams.put("station", lastPosition);
                    if (!TextUtils.isEmpty(lastPosition)) {
                        searchText = searchText + lastPosition + "+";
                    }
                    String workYearsStr = workYearsText.getText().toString();
                    newParams.put("workyear_min", "");
                    newParams.put("workyear_max", "");
                    newParams.put("workyear_index", workYearsText.getTag() == null ? "" : workYearsText.getTag().toString());
                    if (!TextUtils.isEmpty(workYearsStr)) {
                        searchText = searchText + workYearsStr + "+";
                        // "3年-5年" splits into "3年" and "5年", and dropping the last character of
                        // each gives "3" and "5". 不限 is kept as is, so "不限-5年" yields 不限 and "5".
                        String[] yearParts = workYearsStr.split("-");
                        String minWorkYears = yearParts[0];
                        String maxWorkYears = yearParts[1];
                        // strip the trailing year unit
                        if (!minWorkYears.equals("不限")) {
                            minWorkYears = minWorkYears.substring(0, minWorkYears.length() - 1);
                        }
                        if (!maxWorkYears.equals("不限")) {
                            maxWorkYears = maxWorkYears.substring(0, maxWorkYears.length() - 1);
                        }
                        newParams.put("workyear_min", minWorkYears);
                        newParams.put("workyear_max", maxWorkYears);
                    }
                    // The last-work group counts as filled when a position is typed, or when work
                    // years are set to anything but "不限-不限". The last-position checkbox alone does
                    // not count.
                    boolean lastNotEmpty = (!TextUtils.isEmpty(lastPosition)) || (!TextUtils.isEmpty(workYearsStr) && !TextUtils.equals(workYearsStr, "不限-不限"));
                    newParams.put("last_work_not_empty", lastNotEmpty ? "1" : "0");
                    String hopePositionStr = hopePositionText.getText().toString();
                    newParams.put("jobsorts", hopePositionCode);
                    newParams.put("jobsorts_name", hopePositionStr);
                    newParams.put("jobsorts_data", hopePositionData);
                    if (!TextUtils.isEmpty(hopePositionStr)) {
                        searchText = searchText + hopePositionStr + "+";
                    }
                    newParams.put("hope_work_not_empty", !TextUtils.isEmpty(hopePositionStr) ? "1" : "0");
                    String ageStr = ageText.getText().toString();
                    newParams.put("age_lower", "");
                    newParams.put("age_upper", "");
                    newParams.put("age_index", ageText.getTag() == null ? "" : ageText.getTag().toString());
                    if (!TextUtils.isEmpty(ageStr)) {
                        searchText = searchText + ageStr + "+";
                        String[] ageParts = ageStr.split("-");
                        newParams.put("age_lower", ageParts[0]);
                        newParams.put("age_upper", ageParts[1]);
                    }
                    String sexLabels = "";
                    // Starts as "", the same as sexLabels. The display string and the codes are
                    // built in parallel below.
                    String sexCodes = sexLabels;
                    // The labels and codes grow in step. Man only gives "男" and "1", both boxes
                    // give "男,女" and "1,2", and neither gives "" and a sex code of "0".
                    if (manCheck.isChecked()) {
                        sexLabels = sexLabels + "男";
                        sexCodes = sexCodes + "1";
                    }
                    if (womanCheck.isChecked()) {
                        sexLabels = sexLabels + (sexLabels.isEmpty() ? "女" : ",女");
                        sexCodes = sexCodes + (sexCodes.isEmpty() ? "2" : ",2");
                    }
                    newParams.put("sex", sexCodes.isEmpty() ? "0" : sexCodes);
                    newParams.put("sexStr", sexLabels);
                    if (!TextUtils.isEmpty(sexLabels)) {
                        searchText = searchText + sexLabels + "+";
                    }
                    String workAddress = workAddressText.getText().toString();
                    if (areaData != null) {
                        newParams.put("exp_areas", areaData.optString("exp_areas"));
                        newParams.put("exp_name", areaData.optString("exp_name"));
                        newParams.put("address_index", areaData.optString("address_index"));
                    }
                    if (!TextUtils.isEmpty(workAddress)) {
                        searchText = searchText + workAddress + "+";
                    }
                    newParams.put("address_not_empty", !TextUtils.isEmpty(workAddress) ? "1" : "0");
                    String callingStr = callingText.getText().toString();
                    newParams.put("callings", callingsCode);
                    newParams.put("callingsStr", callingStr);
                    newParams.put("callingsData", callingsData);
                    if (!TextUtils.isEmpty(callingStr)) {
                        searchText = searchText + callingStr + "+";
                    }
                    String heightStr = heightText.getText().toString();
                    newParams.put("stature_min_str", heightStr);
                    newParams.put("stature_min", "");
                    if (!TextUtils.isEmpty(heightStr)) {
                        searchText = searchText + heightStr + "+";
                        try {
                            // the tag holds the picker index; map it to a height rounded down to a multiple of 5
                            int heightValue = Integer.parseInt(heightText.getTag() == null ? "0" : heightText.getTag().toString());
                            // Tag "7" gives (7+150)/5*5 = 155, and tag "10" gives 160. A tag that
                            // is not a number leaves stature_min empty.
                            newParams.put("stature_min", "" + (((heightValue + 150) / 5) * 5));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Written only when a height is shown. Otherwise the key is absent rather
                        // than empty.
                        newParams.put("height_index", heightText.getTag() == null ? "" : heightText.getTag().toString());
                    }
                    String minEduStr = minEduText.getText().toString();
                    newParams.put("degree_min", "");
                    newParams.put("degree_minStr", minEduStr);
                    if (!TextUtils.isEmpty(minEduStr)) {
                        searchText = searchText + minEduStr + "+";
                        if (minEduText.getTag() != null) {
                            // A null tag skips this block and leaves degree_min empty, while an
                            // empty tag counts as index 0.
                            String eduTag = TextUtils.isEmpty(minEduText.getTag().toString()) ? "0" : minEduText.getTag().toString();
                            int eduIndex = 0;
                            try {
                                eduIndex = Integer.parseInt(eduTag);
                            } catch (NumberFormatException e) {
                            }
                            // Index 0 sends "0", and any other index gets a leading zero: 3 sends
                            // "03" and 12 sends "012".
                            newParams.put("degree_min", eduIndex == 0 ? "0" : "0" + eduIndex);
                        }
                    }
                    String specialtyText = specialtyInput.getText().toString();
                    newParams.put("specialty", specialtyText);
                    if (!TextUtils.isEmpty(specialtyText)) {
                        searchText = searchText + specialtyText + "+";
                    }
                    String liveAddressStr = addressText.getText().toString();
                    newParams.put("cur_areas", addressCode);
                    newParams.put("liveAddressStr", liveAddressStr);
                    newParams.put("liveAddressData", addressData);
                    if (!TextUtils.isEmpty(liveAddressStr)) {
                        searchText = searchText + liveAddressStr + "+";
                    }
                    String photoStr = photoText.getText().toString();
                    // Only the exact photo label sends "1". 不限 and an empty text both send "0",
                    // yet 不限 is still added to searchText.
                    newParams.put("has_photo", photoStr.equals("有头像/生活照") ? "1" : "0");
                    if (!TextUtils.isEmpty(photoStr)) {
                        searchText = searchText + photoStr + "+";
                    }
                    // Checks sexCodes before the "0" default used for the sex key, so an unchecked
                    // sex does not mark this group as filled.
                    if (TextUtils.isEmpty(minEduStr) && TextUtils.isEmpty(ageStr) && TextUtils.isEmpty(heightStr) && TextUtils.isEmpty(sexCodes) && TextUtils.isEmpty(photoStr)) {
                        newParams.put("other_not_empty", "0");
                    } else {
                        newParams.put("other_not_empty", "1");
                    }
                    // With nothing chosen, a dialog is shown and nothing is saved or launched.
                    if (TextUtils.isEmpty(searchText)) {
                        new CommonDialog(this, "请至少选择一个搜索条件", 1).show();
                        return;
                    }
                    // Drops the final "+": "java+3年-5年+" becomes "java+3年-5年". This is the summary
                    // string of the search.
                    newParams.put("str", searchText.endsWith("+") ? searchText.substring(0, searchText.lastIndexOf("+")) : searchText);
                    // History is saved with the same map that is passed on. finish then removes
                    // this form, so going back from the results skips it.
                    conditionPicker.saveSearchHistory(newParams);
                    AppUtils.startActivityWithParams(this, FindSearchResumeActivity.class, newParams);
                    finish();
                }
            }
        } catch (Exception e) {
            // The exception is caught and the method just returns, with no message to the user.
            e.getLocalizedMessage();
        }
    }

    private void initViews() {
        // This activity is the listener for the search button and every condition row, and onClick
        // tells them apart by id.
        findViewById(R.id.btn_search).setOnClickListener(this);
        titleBgmLayout = (RelativeLayout) findView(R.id.rl_title_bgm);
        workYearsText = (TextView) findView(R.id.tv_workYears);
        ageText = (TextView) findView(R.id.tv_age);
        heightText = (TextView) findView(R.id.tv_height);
        minEduText = (TextView) findView(R.id.tv_minEdu);
        callingText = (TextView) findView(R.id.tv_calling);
        addressText = (TextView) findView(R.id.tv_address);
        workAddressText = (TextView) findView(R.id.tv_workAddress);
        photoText = (TextView) findView(R.id.tv_photo);
        hopePositionText = (TextView) findView(R.id.tv_hopePosition);
        lastPositionCheck = (CheckBox) findView(R.id.cb_lastPosition);
        manCheck = (CheckBox) findView(R.id.cb_sexMan);
        womanCheck = (CheckBox) findView(R.id.cb_sexWomen);
        keywordsInput = (EditText) findView(R.id.et_keywords);
        lastPositionInput = (EditText) findView(R.id.et_lastPosition);
        specialtyInput = (EditText) findView(R.id.et_specialty);
        // The title's right-hand action is handled by onTitleRightClick, which clears the form.
        initTitleBar("搜索简历", "清空", true, false, "#ffffff");
        findView(R.id.rl_workYears).setOnClickListener(this);
        findViewById(R.id.rl_age).setOnClickListener(this);
        findViewById(R.id.rl_height).setOnClickListener(this);
        findViewById(R.id.rl_minEdu).setOnClickListener(this);
        findViewById(R.id.rl_calling).setOnClickListener(this);
        findViewById(R.id.rl_workAddress).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_photo).setOnClickListener(this);
        findViewById(R.id.rl_hopePosition).setOnClickListener(this);
    }

    /**
     * The popup's JSON is kept whole for the search keys, and only exp_name is shown on the row.
     */
    private void onAreaSelected(BaseSelectPopup popup, JSONObject info) {
        areaData = info;
        workAddressText.setText(info.optString("exp_name"));
    }

    private void onPopupDismissed() {
        // Brings back the title's right-hand action hidden while the popup was showing.
        setTitleRightVisible(true);
    }

    private void showAreaPopup() {
        if (areaPopup == null) {
            areaPopup = new WorkAddressPopup(this, areaData);
            areaPopup.setCallback((popup, data) -> onAreaSelected(popup, data));
            areaPopup.setOnDismissListener(() -> onPopupDismissed());
        }
        // Anchored under the title area. The right-hand action is hidden while the popup is open,
        // and the dismiss listener shows it again.
        areaPopup.showAsDropDown(titleBgmLayout);
        setTitleRightVisible(false);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Back first closes an open area popup, and only otherwise closes the screen;
        // onBackPressed follows the same rule.
        if (areaPopup != null && areaPopup.isShowing()) {
            areaPopup.dismiss();
        } else {
            finish();
        }
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        // Action 1 ignores the map, so null is passed.
        applyCondition(1, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match those used in onClick: 257 for industry, 260 for current address
        // and 261 for desired position. The names are joined with "+" for display and the codes
        // with "," for the search key. An empty result keeps the earlier selection.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            String callingData = data.getStringExtra("data");
            if (!TextUtils.isEmpty(callingData)) {
                callingsData = callingData;
                callingText.setText(FilterPresenter.joinField(callingsData, "+", "name"));
                callingsCode = FilterPresenter.joinField(callingsData, ",", "code");
            }
        }
        if (requestCode == 260 && resultCode == RESULT_OK) {
            String addressResult = data.getStringExtra("data");
            if (!TextUtils.isEmpty(addressResult)) {
                addressData = addressResult;
                addressText.setText(FilterPresenter.joinField(addressData, "+", "name"));
                addressCode = FilterPresenter.joinField(addressData, ",", "code");
            }
        }
        if (requestCode == 261 && resultCode == RESULT_OK) {
            String hopePositionResult = data.getStringExtra("data");
            if (!TextUtils.isEmpty(hopePositionResult)) {
                hopePositionData = hopePositionResult;
                hopePositionText.setText(FilterPresenter.joinField(hopePositionData, "+", "name"));
                hopePositionCode = FilterPresenter.joinField(hopePositionData, ",", "code");
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (areaPopup != null && areaPopup.isShowing()) {
            areaPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_workYears) {
            // Each picker gets the row's TextView; applyCondition later reads that view's text and
            // tag as the chosen value.
            conditionPicker.showWorkExpFilter(workYearsText);
        } else if (id == R.id.rl_age) {
            conditionPicker.showAgeFilter(ageText);
        } else if (id == R.id.rl_height) {
            conditionPicker.showHeightFilter(heightText);
        } else if (id == R.id.rl_minEdu) {
            conditionPicker.showEducationFilter(minEduText);
        } else if (id == R.id.rl_calling) {
            Intent intent = new Intent(this, CommonCodeMultiSelectActivity.class);
            intent.putExtra("name", "所属行业");
            intent.putExtra("code", "");
            intent.putExtra("apiname", "get_callings");
            // The current JSON selection is passed in so the multi-select screen can open with it
            // preselected.
            intent.putExtra("data", callingsData);
            startActivityForResult(intent, 257);
        } else if (id == R.id.rl_workAddress) {
            showAreaPopup();
        } else if (id == R.id.btn_search) {
            applyCondition(2, null);
        } else if (id == R.id.rl_address) {
            Intent intent = new Intent(this, CommonCodeMultiSelectActivity.class);
            intent.putExtra("name", "现居地");
            intent.putExtra("code", "");
            intent.putExtra("apiname", "get_search_area");
            intent.putExtra("data", addressData);
            startActivityForResult(intent, 260);
        } else if (id == R.id.rl_photo) {
            conditionPicker.showPhotoFilter(photoText);
        } else if (id == R.id.rl_hopePosition) {
            Intent intent = new Intent(this, CommonCodeMultiSelectActivity.class);
            intent.putExtra("name", "期望职位");
            intent.putExtra("code", "");
            intent.putExtra("apiname", "get_jobsort");
            intent.putExtra("data", hopePositionData);
            startActivityForResult(intent, 261);
        }
        // Runs after the id checks for every click, including the search button.
        super.onClick(v);
    }
}
