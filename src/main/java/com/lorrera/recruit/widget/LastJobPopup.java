/*
 * Edits a job-history filter held in a JSONObject: a job name typed through an InputDialog, a
 * last-job checkbox, an experience range on a two-sided seek bar from 0 to 11, and a
 * fresh-graduate checkbox that pins the range to 0-0. onBindData copies the object's values into
 * the views and into minYears, maxYears and experienceIndex. The seek bar and checkbox listeners
 * keep those fields current, and onConfirm writes them back under the same keys. onClear resets
 * views and keys to the defaults.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorrera.component.weight.DoubleSideSeekBar;
import com.lorrera.recruit.R;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class LastJobPopup extends BaseSelectPopup<JSONObject> implements View.OnClickListener {

    private TextView jobInput;
    private CheckBox lastJobCheck;
    private TextView experienceText;
    private DoubleSideSeekBar experienceSeekBar;
    private CheckBox freshGraduateCheck;

    /**
     * 0 to 11 is the full range; together with an empty job name it counts as no filter in
     * onConfirm.
     */
    private int minYears = 0;
    private int maxYears = 11;
    /**
     * Built as min_max, such as "2_5"; null until onBindData or a listener sets it.
     */
    private String experienceIndex;

    private InputDialog jobDialog;

    public LastJobPopup(Activity activity, JSONObject jsonData) {
        super(activity, jsonData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.enp_popup_window_last_job;
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        jobInput = view.findViewById(R.id.tv_inputJob);
        lastJobCheck = view.findViewById(R.id.cb_lastJob);
        experienceText = view.findViewById(R.id.tv_selectExperience);
        experienceSeekBar = view.findViewById(R.id.dss_workExperience);
        freshGraduateCheck = view.findViewById(R.id.cb_onlyFreshGraduate);
        jobInput.setOnClickListener(this::onJobInputClick);
        experienceSeekBar.setOnSeekBarChangeListener(this::onExperienceChanged);
        freshGraduateCheck.setOnCheckedChangeListener(this::onFreshGraduateChanged);
    }

    @Override
    protected void onClear(JSONObject jsonData) {
        jobInput.setText("");
        lastJobCheck.setChecked(false);
        experienceSeekBar.setValues(0, 11);
        freshGraduateCheck.setChecked(false);
        experienceSeekBar.setVisibility(View.VISIBLE);
        experienceSeekBar.setValues(0, 11);
        if (jsonData != null) {
            try {
                jsonData.put("work_year_index", "");
                jsonData.put("work_year_max", 11);
                jsonData.put("work_year_min", 0);
                jsonData.put("job_name", "");
                jsonData.put("not_empty", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected JSONObject onConfirm(JSONObject jsonData) {
        // A null input gets a fresh object, so the result is never null.
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        try {
            String text = jobInput.getText().toString();
            jsonData.put("job_name", text);
            jsonData.put("is_last_job", lastJobCheck.isChecked() ? "1" : "0");
            jsonData.put("work_year_min", minYears);
            jsonData.put("work_year_max", maxYears);
            jsonData.put("work_year_index", experienceIndex);
            // The last-job box does not count. For example, an empty name with 0-11 gives false,
            // while the fresh-graduate range 0-0 gives true.
            jsonData.put("not_empty", !TextUtils.isEmpty(text) || minYears != 0 || maxYears != 11);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    @Override
    protected void onBindData(@NonNull JSONObject jsonData) {
        String jobName = jsonData.optString("job_name");
        // An empty stored name leaves whatever text the field already has.
        if (!TextUtils.isEmpty(jobName)) {
            jobInput.setText(jobName);
        }
        String isLastJob = jsonData.optString("is_last_job");
        lastJobCheck.setChecked(TextUtils.equals(isLastJob, "1"));

        minYears = jsonData.optInt("work_year_min", 0);
        maxYears = jsonData.optInt("work_year_max", 11);
        // A max of 0 means fresh graduate only when min is also 0; checking an unchecked box fires
        // onFreshGraduateChanged, which hides the seek bar. A range like 3-0 is widened to 3-11.
        if (maxYears == 0) {
            if (minYears == 0) {
                freshGraduateCheck.setChecked(true);
            } else {
                maxYears = 11;
            }
        }
        // Read after the checkbox step, so the stored index replaces the "0_0" the checkbox
        // listener may have written.
        experienceIndex = jsonData.optString("work_year_index");
        experienceSeekBar.setValues(minYears, maxYears);
    }

    private void onJobInputClick(View view) {
        showJobDialog();
    }

    /**
     * Seek bar positions are used as year values, so positions 2 and 5 give minYears 2, maxYears 5
     * and index "2_5"; the label shows the names passed in.
     */
    private void onExperienceChanged(int minPosition, String minYearName, int maxPosition, String maxYearName) {
        minYears = minPosition;
        maxYears = maxPosition;
        experienceIndex = minYears + "_" + maxYears;
        experienceText.setText(MessageFormat.format("({0} - {1})", minYearName, maxYearName));
    }

    /**
     * Unchecking goes back to the full 0-11 range and shows the seek bar again.
     */
    private void onFreshGraduateChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            minYears = 0;
            maxYears = 0;
            experienceIndex = minYears + "_" + maxYears;
            experienceText.setText("(应届生 - )");
            experienceSeekBar.setVisibility(View.GONE);
        } else {
            minYears = 0;
            maxYears = 11;
            experienceText.setText("(应届生 - 不限)");
            experienceSeekBar.setVisibility(View.VISIBLE);
            experienceSeekBar.setValues(minYears, maxYears);
        }
    }

    private void setJobText(String text) {
        jobInput.setText(text);
    }

    /**
     * The dialog is built once and reused; show() runs first because setInputText needs the
     * EditText created in the dialog's onCreate.
     */
    private void showJobDialog() {
        if (jobDialog == null) {
            jobDialog = new InputDialog(activity, "曾任职位");
            jobDialog.setCallback(this::setJobText);
        }
        jobDialog.show();
        jobDialog.setInputText(jobInput.getText().toString());
    }
}
