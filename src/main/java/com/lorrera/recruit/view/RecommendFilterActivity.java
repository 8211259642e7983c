/*
 * Filter screen with four two-thumb range bars for age, salary, experience and degree.
 * loadCondition reads a HashMap<String, String> from the "intent_filter_condition" extra, fills
 * blank keys from the bars and applies the values. Each bar's listener keeps its label in step.
 * confirmFilter writes eight keys back into the same map and returns it under "result" with
 * RESULT_OK. initViews must run before loadCondition, which reads and sets the bars.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.component.weight.DoubleSideSeekBar;
import com.lorrera.recruit.R;

import java.text.MessageFormat;
import java.util.HashMap;

public class RecommendFilterActivity extends BaseActivity {

    private DoubleSideSeekBar ageSeekBar;
    private DoubleSideSeekBar salarySeekBar;
    private DoubleSideSeekBar experienceSeekBar;
    private DoubleSideSeekBar degreeSeekBar;


    /**
     * Labels beside the bars; each is rewritten only by its own bar's change listener.
     */
    private TextView ageText, salaryText, experienceText, degreeText;
    /**
     * The caller's map is edited in place and sent back, so keys this screen does not touch pass
     * through unchanged.
     */
    private HashMap<String, String> filterMap;

    /**
     * Only the bars are reset; filterMap changes only when confirm is pressed.
     */
    private void resetSeekBars() {
        ageSeekBar.resetValues();
        salarySeekBar.resetValues();
        experienceSeekBar.resetValues();
        degreeSeekBar.resetValues();

    }

    /**
     * For each of the eight keys, a thumb whose range value equals its default value is stored as
     * "", and any other is stored as that range value. Say the age bar reports getSmallRange 18
     * and getSmallValue 18: "selectedAgeMin" becomes "", while getSmallRange 25 would give "25".
     */
    private void confirmFilter() {
        if (ageSeekBar.getSmallRange() == ageSeekBar.getSmallValue()) {
            filterMap.put("selectedAgeMin", "");
        } else {
            filterMap.put("selectedAgeMin", String.valueOf(ageSeekBar.getSmallRange()));
        }

        if (ageSeekBar.getBigRange() == ageSeekBar.getBigValue()) {
            filterMap.put("selectedAgeMax", "");
        } else {
            filterMap.put("selectedAgeMax", String.valueOf(ageSeekBar.getBigRange()));
        }

        if (salarySeekBar.getSmallRange() == salarySeekBar.getSmallValue()) {
            filterMap.put("minSalary", "");
        } else {
            filterMap.put("minSalary", String.valueOf(salarySeekBar.getSmallRange()));
        }

        if (salarySeekBar.getBigRange() == salarySeekBar.getBigValue()) {
            filterMap.put("maxSalary", "");
        } else {
            filterMap.put("maxSalary", String.valueOf(salarySeekBar.getBigRange()));
        }

        if (experienceSeekBar.getSmallRange() == experienceSeekBar.getSmallValue()) {
            filterMap.put("minExperience", "");
        } else {
            filterMap.put("minExperience", String.valueOf(experienceSeekBar.getSmallRange()));
        }

        if (experienceSeekBar.getBigRange() == experienceSeekBar.getBigValue()) {
            filterMap.put("maxExperience", "");
        } else {
            filterMap.put("maxExperience", String.valueOf(experienceSeekBar.getBigRange()));
        }

        if (degreeSeekBar.getSmallRange() == degreeSeekBar.getSmallValue()) {
            filterMap.put("minDegree", "");
        } else {
            filterMap.put("minDegree", String.valueOf(degreeSeekBar.getSmallRange()));
        }

        if (degreeSeekBar.getBigRange() == degreeSeekBar.getBigValue()) {
            filterMap.put("maxDegree", "");
        } else {
            filterMap.put("maxDegree", String.valueOf(degreeSeekBar.getBigRange()));
        }

        // The whole map, including untouched keys, goes back to the caller, and finish closes the
        // screen.
        Intent intent = new Intent();
        intent.putExtra("result", filterMap);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each pair of keys is first filled from the bar's own values when blank, so both numbers
     * exist before setValues.
     */
    private void loadCondition() {
        // A missing extra gives a fresh empty map; an extra that is not a HashMap would throw
        // ClassCastException on this cast.
        filterMap = (HashMap<String, String>) this.getIntent().getSerializableExtra("intent_filter_condition");
        if (filterMap == null) {
            filterMap = new HashMap<>();
        }

        if (TextUtils.isEmpty(filterMap.get("selectedAgeMin"))) {
            filterMap.put("selectedAgeMin", String.valueOf(ageSeekBar.getSmallValue()));
        }
        if (TextUtils.isEmpty(filterMap.get("selectedAgeMax"))) {
            filterMap.put("selectedAgeMax", String.valueOf(ageSeekBar.getBigValue()));
        }
        try {
            // Both thumbs are set in one call, so if either string is not an integer, neither
            // thumb moves. The exception is printed and the next bar is still loaded; e.g.
            // "minSalary" = "abc" leaves the salary bar as it was.
            ageSeekBar.setValues(Integer.parseInt(filterMap.get("selectedAgeMin")), Integer.parseInt(filterMap.get("selectedAgeMax")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(filterMap.get("minSalary"))) {
            filterMap.put("minSalary", String.valueOf(salarySeekBar.getSmallValue()));
        }
        if (TextUtils.isEmpty(filterMap.get("maxSalary"))) {
            filterMap.put("maxSalary", String.valueOf(salarySeekBar.getBigValue()));
        }
        try {
            salarySeekBar.setValues(Integer.parseInt(filterMap.get("minSalary")), Integer.parseInt(filterMap.get("maxSalary")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(filterMap.get("minExperience"))) {
            filterMap.put("minExperience", String.valueOf(experienceSeekBar.getSmallValue()));
        }
        if (TextUtils.isEmpty(filterMap.get("maxExperience"))) {
            filterMap.put("maxExperience", String.valueOf(experienceSeekBar.getBigValue()));
        }
        try {
            experienceSeekBar.setValues(Integer.parseInt(filterMap.get("minExperience")), Integer.parseInt(filterMap.get("maxExperience")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(filterMap.get("minDegree"))) {
            filterMap.put("minDegree", String.valueOf(degreeSeekBar.getSmallValue()));
        }
        if (TextUtils.isEmpty(filterMap.get("maxDegree"))) {
            filterMap.put("maxDegree", String.valueOf(degreeSeekBar.getBigValue()));
        }
        try {
            degreeSeekBar.setValues(Integer.parseInt(filterMap.get("minDegree")), Integer.parseInt(filterMap.get("maxDegree")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the four bars and labels and makes the clear and confirm buttons clickable; their ids
     * are dispatched in onClick.
     */
    private void initViews() {
        initTitleBar("条件筛选", "", true, false, "#ffffff");
        ageSeekBar = (DoubleSideSeekBar) findView(R.id.dss_ageSeekBar);
        salarySeekBar = (DoubleSideSeekBar) findView(R.id.dss_salarySeekBar);
        experienceSeekBar = (DoubleSideSeekBar) findView(R.id.dss_experienceSeekBar);
        degreeSeekBar = (DoubleSideSeekBar) findView(R.id.dss_degreeSeekBar);
        ageText = (TextView) findView(R.id.tv_ageText);
        salaryText = (TextView) findView(R.id.tv_salaryText);
        experienceText = (TextView) findView(R.id.tv_experienceText);
        degreeText = (TextView) findView(R.id.tv_degreeText);
        findClickableView(R.id.btn_clear, true);
        findClickableView(R.id.btn_ok, true);

        // Each listener gets the two thumb values and their unit strings; only the unit strings
        // reach the label.
        ageSeekBar.setOnSeekBarChangeListener((smallValue, smallUnit, bigValue, bigUnit) -> {
            updateAgeText(smallValue, smallUnit, bigValue, bigUnit);
        });

        salarySeekBar.setOnSeekBarChangeListener((smallValue, smallUnit, bigValue, bigUnit) -> {
            updateSalaryText(smallValue, smallUnit, bigValue, bigUnit);
        });

        experienceSeekBar.setOnSeekBarChangeListener((smallValue, smallUnit, bigValue, bigUnit) -> {
            updateExperienceText(smallValue, smallUnit, bigValue, bigUnit);
        });

        degreeSeekBar.setOnSeekBarChangeListener((smallValue, smallUnit, bigValue, bigUnit) -> {
            updateDegreeText(smallValue, smallUnit, bigValue, bigUnit);
        });
    }

    /**
     * Shows the two unit strings in brackets, e.g. "20" and "35" give "(20 - 35)"; the int
     * arguments are not used.
     */
    private void updateAgeText(int smallRange, String smallUnit, int bigRange, String bigUnit) {
        String text = MessageFormat.format("({0} - {1})", smallUnit, bigUnit);
        ageText.setText(text);
    }


    /**
     * Same format as the age label, for salary.
     */
    private void updateSalaryText(int smallRange, String smallUnit, int bigRange, String bigUnit) {
        String text = MessageFormat.format("({0} - {1})", smallUnit, bigUnit);
        salaryText.setText(text);
    }

    /**
     * Same format as the age label, for experience.
     */
    private void updateExperienceText(int smallRange, String smallUnit, int bigRange, String bigUnit) {
        String text = MessageFormat.format("({0} - {1})", smallUnit, bigUnit);
        experienceText.setText(text);

    }

    /**
     * Same format as the age label, for degree.
     */
    private void updateDegreeText(int smallRange, String smallUnit, int bigRange, String bigUnit) {
        String text = MessageFormat.format("({0} - {1})", smallUnit, bigUnit);
        degreeText.setText(text);

    }


    /**
     * Views come first, then saved conditions, because loadCondition needs the bars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_recommend_filter);
        initViews();
        loadCondition();
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, then the two button ids are dispatched.
        super.onClick(view);

        int id = view.getId();
        if (id == R.id.btn_ok) {
            confirmFilter();
        } else if (id == R.id.btn_clear) {
            // Clear only moves the bars; nothing is returned until confirm.
            resetSeekBars();
        }
    }


    /**
     * No setResult is made on this path, so unlike confirm it hands back no filter map.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        this.onBackPressed();

    }


}
