/*
 * Edits the nearby-job filter form, which starts from a JSON object passed in the
 * "nearWorkCondition" extra. The user changes it through two text fields, two option pickers and a
 * multi-select industry screen, and on submit it is written to a file at
 * AppPaths.nearbySearchPath. Each choice keeps its display text in a view's text and its code in
 * the view's tag, and saveCondition stores the two under separate keys. The title-bar right button
 * asks for confirmation, then deletes the saved file and clears the form.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.widget.ConfirmDialog;
import com.basic.file.FileUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近职位--筛选条件页面
 */
public class NearWorkConditionActivity extends BaseActivity {

    private EditText jobEdit, salaryEdit;// 职位编辑框， 薪金编辑框
    private TextView industryView, refreshTimeView, distanceView; // 所属行业,刷新时间,搜索距离 view

    // 选择框返回的行业数组
    private JSONArray callings = null;

    /**
     * Holds the loaded conditions and is updated in place by saveCondition; it stays null until an
     * extra is parsed or a save or clear creates it.
     */
    private JSONObject conditionJson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_work_condition);
        // initView must run first because initData fills the views it looks up.
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit: // 提交按钮
                // The caller gets RESULT_OK even when saving fails, since saveCondition only logs
                // its errors.
                saveCondition();
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.rl_distance: // 搜索距离
                hideKeyBoard();
                // saveCondition later reads both the text and the tag of the view handed to the
                // picker.
                OptionPickerHelper.getInstance().showPicker(this, distanceView, "23", "");
                break;

            case R.id.rl_industry:// 所属行业
                HashMap<String, String> params = new HashMap<>();
                params.clear();
                params.put("titleName", "所属行业");
                params.put("parentcode", "");
                params.put("apiName", "get_callings");
                // The current industry selection is passed as JSON text, or as an empty string
                // when there is none; the answer comes back under request code 257.
                params.put("selectData", callings != null ? callings.toString() : "");
                params.put("widgetSelectedKey", "multiSelection");
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, params, 257);
                break;

            case R.id.rl_refreshTime: // 刷新时间
                hideKeyBoard();
                OptionPickerHelper.getInstance().showPicker(this, refreshTimeView, "22", "");
                break;
        }
    }

    /*数据初始化
     */
    private void initData() {
        setTitleText("附近的工作");
        setTitleBarRight(true, "清空条件");

        try {
            String nearWorkCondition = getIntent().getStringExtra("nearWorkCondition");
            // Without the extra, or with JSON that fails to parse (only logged), the form starts
            // empty and conditionJson stays null.
            if (!TextUtils.isEmpty(nearWorkCondition)) {
                conditionJson = new JSONObject(nearWorkCondition);
                fillForm();
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /* 初始化UI
     */
    private void initView() {
        initTitleBar();
        industryView = (TextView) findViewSafely(R.id.tv_industry);
        refreshTimeView = (TextView) findViewSafely(R.id.tv_refreshTime);
        distanceView = (TextView) findViewSafely(R.id.tv_distance);
        jobEdit = (EditText) findViewSafely(R.id.et_job);
        salaryEdit = (EditText) findViewSafely(R.id.et_salary);
        findClickableView(R.id.btn_submit, true);
        findClickableView(R.id.rl_distance, true);
        findClickableView(R.id.rl_refreshTime, true);
        findClickableView(R.id.rl_industry, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 获取筛选后的所属行业
        if (requestCode == 257 && resultCode == RESULT_OK) {
            String resultJson = data.getStringExtra("selectData");
            try {
                if (!TextUtils.isEmpty(resultJson)) {
                    // The returned array replaces the whole selection. The first joined string is
                    // shown, and the second becomes the tag that saveCondition stores as
                    // callingsCode.
                    callings = new JSONArray(resultJson);
                    String[] tempStrings = JsonUtils.joinFieldPairs(callings, "+", "name", ",",
                            "code");
                    if (null != tempStrings) {
                        industryView.setText(tempStrings[0]);
                        industryView.setTag(tempStrings[1]);
                    }
                }
            } catch (JSONException e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
    }

    /* 填充表单
     */
    private void fillForm() {
        try {
            if (conditionJson == null) {
                return;
            } else {
                // optString returns an empty string for missing keys, so an empty JSONObject
                // blanks every field here.
                String distanceCode = conditionJson.optString("distanceCode");
                jobEdit.setText(conditionJson.optString("job"));
                salaryEdit.setText(conditionJson.optString("salary"));
                distanceView.setText(conditionJson.optString("distance"));
                refreshTimeView.setText(conditionJson.optString("refreshTime"));
                // optJSONArray yields null both for a missing key and for the empty string that
                // saveCondition stores when no industry was chosen.
                callings = conditionJson.optJSONArray("callingsArray");
                String[] tempStrings = JsonUtils.joinFieldPairs(callings, "+", "name", ",",
                        "code");
                if (tempStrings != null && tempStrings.length > 0) {
                    industryView.setText(tempStrings[0]);
                    industryView.setTag(tempStrings[1]);
                } else {
                    industryView.setText("");
                    industryView.setTag("");
                }
                refreshTimeView.setTag(conditionJson.optString("refreshTimeCode"));
                // An empty saved distance code falls back to the fixed code "4"; the refresh-time
                // tag has no such default.
                distanceView.setTag(TextUtils.isEmpty(distanceCode) ? "4" : distanceCode);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /*保存条件搜索
     */
    private void saveCondition() {
        try {
            if (conditionJson == null) {
                // Created on the first save when nothing was loaded. Every key is then rewritten,
                // and the whole object is written to the file as JSON text.
                conditionJson = new JSONObject();
            }
            conditionJson.put("job", jobEdit.getText().toString());
            conditionJson.put("salary", salaryEdit.getText().toString());
            conditionJson.put("distance", distanceView.getText().toString());
            conditionJson.put("refreshTime", refreshTimeView.getText().toString());
            // No selection is stored as an empty string, not as a JSON null.
            conditionJson.put("callingsArray", callings == null ? "" : callings);
            conditionJson.put("callingsCode", CommonUtils.getViewTag(industryView));
            conditionJson.put("refreshTimeCode", CommonUtils.getViewTag(refreshTimeView));
            conditionJson.put("distanceCode", CommonUtils.getViewTag(distanceView));
            FileUtils.writeObject(AppPaths.nearbySearchPath,
                    conditionJson.toString());
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /*清空条件
     */
    private void showEmptyDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this,
                "确定清空所有条件?");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // 删除本地搜索的数据。
                File savedFile = new File(AppPaths.nearbySearchPath);

                // The form is reset only when a saved file exists; otherwise the dialog closes and
                // the fields keep their values. The reset gives fillForm an empty object, which
                // blanks every field and sets the distance tag to "4".
                if (savedFile.exists()) {
                    savedFile.delete();
                    conditionJson = new JSONObject();
                    fillForm();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /*清空条件
     */
    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        showEmptyDialog();
    }
}
