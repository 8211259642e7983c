/*
 * Builds an advanced job-search query from a keyword, a salary range, an address, a job category
 * and a release-time filter, then opens the job list with it and closes. Category and release time
 * are picked in child screens that return through onActivityResult under request codes 513 and
 * 514. The address comes from one of two popups, chosen by the city mode set in checkCityMode.
 * Each selection writes its display text onto a TextView and its code into that view's tag, and
 * the search button reads those tags back. A saved history file is reloaded on every resume, and
 * each entry reopens the job list with its stored parameters.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AddressFilterPopupWindow;
import com.app.lorrera.widget.TwoLevelSelectPopup;
import com.basic.file.FileUtils;
import com.lorrera.component.weight.DoubleSideSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSearchActivity extends BaseActivity implements DoubleSideSeekBar.OnSeekBarChangeListener {

    private EditText stationEdit;
    private TextView jobCategoryView, addressView, releaseTimeView, salaryView;
    private DoubleSideSeekBar salarySeekBar;
    private RelativeLayout historyLayout, titleBarLayout;
    private LinearLayout historyContainer;
    /**
     * Both popups are created lazily on first use and then reused, toggling between shown and
     * dismissed on later clicks.
     */
    private TwoLevelSelectPopup areaPopup = null;
    private AddressFilterPopupWindow metroPopup = null;
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Address selection as returned by a popup: index 0 and 1 are the left and right list
     * positions, 2 the display text, 3 the code, and 4 the kind, "1" for area or "2" for metro, as
     * read in onClick.
     */
    private List<String> addressData = new ArrayList<>();
    /**
     * Raw JSON array string from the category screen; it is passed back to that screen when
     * reopened and forwarded to the job list, and stays null until a category is picked.
     */
    private String jobSortData = null;

    /**
     * Empty means no bound; otherwise these hold the seek bar value in thousands, converted to
     * plain units.
     */
    private String salaryMin = "";
    private String salaryMax = "";
    /**
     * Stays true unless the stored search city code is non-empty and does not start with "03".
     */
    private boolean isAreaMode = true;

    private void initViews() {
        initTitleBar();
        stationEdit = (EditText) findViewSafely(R.id.et_station);
        jobCategoryView = (TextView) findViewSafely(R.id.tv_jobCategory);
        addressView = (TextView) findViewSafely(R.id.tv_addressAndSize);
        releaseTimeView = (TextView) findViewSafely(R.id.tv_releaseTime);
        salaryView = (TextView) findViewSafely(R.id.tv_salary);
        historyLayout = (RelativeLayout) findViewSafely(R.id.rl_historySearch);
        titleBarLayout = (RelativeLayout) findViewSafely(R.id.rl_titleBar);
        historyContainer = (LinearLayout) findViewSafely(R.id.ll_addHistorySearch);
        findClickableView(R.id.tv_clearHistorySearch, true);
        findClickableView(R.id.rl_jobCategory, true);
        findClickableView(R.id.rl_address, true);
        findClickableView(R.id.rl_releaseTime, true);
        findClickableView(R.id.btn_search, true);

        salarySeekBar = (DoubleSideSeekBar) findViewSafely(R.id.salary_seekBar);
        salarySeekBar.setOnSeekBarChangeListener(this);
        salarySeekBar.setValues(0, 0);
        setSalaryText("1千-不限");
        String textName = UserPreferences.getSearchLocationCityName();
        // The default city name gets a whole-city label and other names are shown as stored. The
        // tag keeps the city code, which is sent as the area when not in area mode.
        if (textName.equals("重庆")) {
            addressView.setText("全重庆");
        } else {
            addressView.setText(textName);
        }
        addressView.setTag(UserPreferences.getSearchLocationCityCode());
    }

    private void initData() {
        checkCityMode();

        setTitleText("高级搜索");
        // Runs after initViews, so this label replaces the one set there.
        setSalaryText("不限");
    }

    private void checkCityMode() {
        String code = UserPreferences.getSearchLocationCityCode();
        if (!TextUtils.isEmpty(code) && !code.startsWith("03")) {
            isAreaMode = false;
        }
    }

    private void setSalaryText(String name) {
        // Wraps the range in a coloured span, so "1千-不限" renders as the salary label followed by
        // that text in parentheses.
        String text = "薪资  <font color=#0ddfce>( " + name + " )</font>";
        salaryView.setText(CommonUtils.fromHtml(text));
    }

    private void loadSearchHistory() {
        try {
            String content = FileUtils.readText(
                    AppPaths.searchHistoryPath);
            // Empty content hides the history block instead of parsing.
            if (TextUtils.isEmpty(content)) {
                historyLayout.setVisibility(View.GONE);
            } else {
                JSONArray jsonArray = new JSONArray(content);
                // Cleared first because this runs on every resume and would otherwise append
                // duplicate rows.
                historyContainer.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject historyItem = jsonArray.optJSONObject(i);
                    View view = LayoutInflater.from(this)
                            .inflate(R.layout.item_group_search_history, null);
                    TextView appendStrView = (TextView) view.findViewById(R.id.tv_historySearch);
                    TextView jobCountView = (TextView) view.findViewById(R.id.tv_jobCount);
                    String appendStr = historyItem.optString("appendStr");
                    String jobCount = historyItem.optString("jobCount");
                    appendStrView.setText(appendStr);
                    jobCountView.setText(jobCount);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The whole stored item, including its display fields, becomes the job
                            // list's parameters.
                            HashMap<String, String> map = JsonUtils.toStringMap(historyItem);
                            CommonUtils.startActivity(GroupSearchActivity.this, JobListActivity.class, map);
                        }
                    });
                    historyContainer.addView(view);

                }
                historyLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // Any parse or layout failure deletes the history file so the next resume starts empty
            // instead of failing again.
            LogUtils.logError(ex.getLocalizedMessage());
            File file = new File(AppPaths.searchHistoryPath);
            if (file.exists()) {
                file.delete();
            }
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onRangeChanged(int lvalue, String leftLabel, int rvalue, String rightLabel) {
        // A thumb at either end of the bar means no bound. Other values are in thousands, so
        // lvalue 5 becomes "5000".
        if (lvalue == salarySeekBar.getSmallValue()) {
            salaryMin = "";
        } else {
            salaryMin = String.valueOf(lvalue * 1000);
        }
        if (rvalue == salarySeekBar.getBigValue()) {
            salaryMax = "";
        } else {
            salaryMax = String.valueOf(rvalue * 1000);
        }
        // An empty right label becomes "不限" (no limit) so the text never ends with a bare dash.
        if (TextUtils.isEmpty(rightLabel)) {
            rightLabel = "不限";
        }

        setSalaryText(leftLabel + "-" + rightLabel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 514 is the release-time picker; its name and code become the view's text and tag.
        if (requestCode == 514 && resultCode == RESULT_OK) {
            if (data != null) {
                releaseTimeView.setText(data.getStringExtra("name"));
                releaseTimeView.setTag(data.getStringExtra("code"));
            }
        } else if (requestCode == 513 && resultCode == RESULT_OK) {
            try {
                jobSortData = data.getStringExtra("selectData");

                JSONArray jsonArray = new JSONArray(jobSortData);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    jobCategoryView.setText(jsonObject.optString("name"));
                    jobCategoryView.setTag(jsonObject.optString("code"));
                }
            } catch (Exception ex) {
                LogUtils.logError(ex.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // && binds tighter than ||, so this is true when either popup exists and is showing. In
        // that case both are dismissed and the activity stays open.
        if (areaPopup != null && areaPopup.isShowing()
                || metroPopup != null && metroPopup.isShowing()) {
            if (areaPopup != null) {
                areaPopup.dismiss();
            }
            if (metroPopup != null) {
                metroPopup.dismiss();
            }
        } else {
            finish();
        }
    }

    private void showAddressPopup() {
        if (isAreaMode) {
            // First use builds the area-and-metro popup and shows it under the title bar. Later
            // clicks toggle it and push the current addressData back into it.
            if (metroPopup == null) {
                metroPopup = new AddressFilterPopupWindow(this,
                        "all_address",
                        "all_metro",
                        UserPreferences.getHistoryLocationCityCode(),
                        "",
                        "",
                        "",
                        addressData);
                metroPopup.showAsDropDown(titleBarLayout);
                metroPopup.setAddressFilterListener(new AddressFilterPopupWindow.AddressFilterListener() {
                    @Override
                    public void onSelected(List<String> selectedData) {
                        // A null selection only closes the popup and keeps the previous address.
                        if (selectedData != null) {
                            addressData = selectedData;
                            addressView.setText(addressData.get(2));
                            addressView.setTag(addressData.get(3));
                        }
                        metroPopup.dismiss();
                    }
                });
            } else {
                if (metroPopup.isShowing()) {
                    metroPopup.dismiss();
                } else {
                    metroPopup.showAsDropDown(titleBarLayout);
                    metroPopup.updateSelected(addressData);
                }
            }
        } else {
            if (areaPopup == null) {
                String cityCode = UserPreferences.getSearchLocationCityCode();
                String parentCode;
                // Same city test as checkCityMode: a qualifying code is prefixed with "a" to form
                // the parent code, otherwise no parent is given.
                if (!TextUtils.isEmpty(cityCode) && !cityCode.startsWith("03")) {
                    parentCode = "a" + cityCode;
                } else {
                    parentCode = "";
                }
                areaPopup = new TwoLevelSelectPopup(this, parentCode, addressData, cityCode, true);
                areaPopup.showAsDropDown(titleBarLayout);
                areaPopup.setSelectionListener(new TwoLevelSelectPopup.SelectionListener() {
                    @Override
                    public void onSelected(List<String> selectedData) {
                        if (selectedData != null) {
                            addressData = selectedData;
                            addressView.setText(addressData.get(2));
                            addressView.setTag(addressData.get(3));
                        }
                        areaPopup.dismiss();
                    }
                });
            } else {
                if (areaPopup.isShowing()) {
                    areaPopup.dismiss();
                } else {
                    areaPopup.showAsDropDown(titleBarLayout);
                    areaPopup.setSelectedList(addressData);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs on every click so the keyboard from the keyword field is closed before any popup or
        // screen opens.
        hideKeyBoard();
        switch (v.getId()) {
            case R.id.rl_jobCategory:
                startActivityForResult(CategorySelectWidgetActivity.createJobCategoryIntent(
                        GroupSearchActivity.this, jobSortData), 513);
                break;
            case R.id.rl_address:
                showAddressPopup();
                break;
            case R.id.rl_releaseTime:
                map.clear();
                map.put("titleName", "发布时间");
                map.put("parentcode", "");
                // Options use single-quoted JSON; the codes are day counts, with 0 meaning no
                // limit.
                map.put("selectData", "[{'code':'0','name':'不限'},{'code':1,'name':'近一天'},{'code':3,'name':'近三天'},{'code':7,'name':'近七天'}]");
                map.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, map, 514);
                break;
            case R.id.btn_search:
                map.clear();
                map.put("keyword", stationEdit.getText().toString());
                map.put("salary_min", salaryMin);
                map.put("salary_max", salaryMax);
                if (isAreaMode) {
                    // Address parameters are sent only once a popup selection with all five parts
                    // exists, and index 4 decides whether the code goes out as area or as metro.
                    if (addressData.size() > 4) {
                        if ("1".equals(addressData.get(4))) {
                            map.put("area", !TextUtils.isEmpty(addressData.get(3)) ? addressData.get(3) : "");
                        } else if ("2".equals(addressData.get(4))) {
                            map.put("metro", !TextUtils.isEmpty(addressData.get(3)) ? addressData.get(3) : "");
                        }
                        // Missing list positions default to "0".
                        map.put("areaLeftIndex", TextUtils.isEmpty(addressData.get(0)) ? "0" : addressData.get(0));
                        map.put("areaRightIndex", !TextUtils.isEmpty(addressData.get(1)) ? addressData.get(1) : "0");
                    }
                } else {
                    map.put("metro", "");
                    map.put("area", CommonUtils.getViewTag(addressView));
                }
                map.put("areatext", addressView.getText().toString());
                map.put("jobsort", CommonUtils.getViewTag(jobCategoryView));
                map.put("jobSortObject", jobSortData);
                map.put("jobSort_name", jobCategoryView.getText().toString());
                map.put("issuetime", CommonUtils.getViewTag(releaseTimeView));
                map.put("issuetimetext", releaseTimeView.getText().toString());
                // Tells the job list which screen started it.
                map.put("comeFromThatActivity", GroupSearchActivity.class.getSimpleName());
                CommonUtils.startActivity(this, JobListActivity.class, map);
                // Closing here means back from the results does not return to this form.
                finish();
                break;
            case R.id.tv_clearHistorySearch:
                // Removes the stored history and hides the block at once without reloading.
                File file = new File(AppPaths.searchHistoryPath);
                if (file.exists()) {
                    file.delete();
                }
                historyLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so changes to the history file made while away show up.
        loadSearchHistory();
    }

}
