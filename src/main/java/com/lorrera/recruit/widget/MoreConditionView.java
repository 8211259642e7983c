/*
 * Edits the "more" search filters: three range sliders (degree 1–7, age 16–65, height 150–220)
 * plus single-choice filters for sex, photo and job status. onBindData loads values from a filter
 * JSON into the fields and sliders, slider listeners keep the fields and range labels in step, and
 * onConfirm writes them back. A full range is stored as empty strings for both keys, meaning no
 * limit. onClear resets the controls and blanks the keys. The slider and filter fields are created
 * in onViewCreated, so onClear and onBindData depend on it having run.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrera.component.weight.DoubleSideSeekBar;
import com.lorrera.recruit.R;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功 能：更多筛选条件
 */
public class MoreConditionView extends BaseSelectPopup<JSONObject> {

  /**
   * 学历要求
   */
  private int degreeMin = 1;
  /**
   * Each min/max pair starts at its full range; the full range is the "no limit" value checked in
   * the change handlers, onConfirm and the not_empty flag.
   */
  private int degreeMax = 7;

  /**
   * 年龄要求
   */
  private int ageMin = 16;
  private int ageMax = 65;

  /**
   * 身高要求
   */
  private int statureMin = 150;
  private int statureMax = 220;

  /**
   * Each filter reports its selected option code, or an empty string when nothing is chosen.
   */
  private SingleChoiceFilter sexFilter;

  private SingleChoiceFilter photoFilter;

  private SingleChoiceFilter jobStatusFilter;


  private LinearLayout container;

  private DoubleSideSeekBar degreeSeekBar;
  private DoubleSideSeekBar ageSeekBar;
  private DoubleSideSeekBar heightSeekBar;

  private TextView degreeText;
  private TextView ageText;
  private TextView heightText;

  public MoreConditionView(Activity activity, JSONObject filterParam) {
    super(activity, filterParam);
  }

  /**
   * Inflates the slider block without attaching it, so the caller decides where it goes; the
   * slider and label fields are set here.
   */
  private View createSeekBarView() {
    View itemView = LayoutInflater.from(activity).inflate(R.layout.enp_layout_age_and_height_seek_bar, container, false);

    degreeSeekBar = (DoubleSideSeekBar) itemView.findViewById(R.id.dss_degreeSeekBar);
    ageSeekBar = (DoubleSideSeekBar) itemView.findViewById(R.id.dss_ageSeekBar);
    heightSeekBar = (DoubleSideSeekBar) itemView.findViewById(R.id.dss_heightSeekBar);
    degreeText = (TextView) itemView.findViewById(R.id.tv_degreeText);
    ageText = (TextView) itemView.findViewById(R.id.tv_ageText);
    heightText = (TextView) itemView.findViewById(R.id.tv_heightText);

    degreeSeekBar.setOnSeekBarChangeListener((left, leftValue, right, rightValue) -> onDegreeChanged(left, leftValue, right, rightValue));

    ageSeekBar.setOnSeekBarChangeListener((left, leftValue, right, rightValue) -> onAgeChanged(left, leftValue, right, rightValue));

    heightSeekBar.setOnSeekBarChangeListener((left, leftValue, right, rightValue) -> onHeightChanged(left, leftValue, right, rightValue));

    return itemView;
  }

  /**
   * Stores the picked range and shows "(不限)" for the full 1–7 span, otherwise the slider's own
   * labels, e.g. "(A - B)" for labels A and B.
   */
  private void onDegreeChanged(int left, String leftValue, int right, String rightValue) {
    this.degreeMin = left;
    this.degreeMax = right;
    if (degreeMin == 1 && degreeMax == 7) {
      degreeText.setText("(不限)");
    } else {
      degreeText.setText(MessageFormat.format("({0} - {1})", leftValue, rightValue));
    }
  }

  /**
   * Same pattern for age: only exactly 16 and 65 count as no limit.
   */
  private void onAgeChanged(int left, String leftValue, int right, String rightValue) {
    this.ageMin = left;
    this.ageMax = right;
    if (ageMin == 16 && ageMax == 65) {
      ageText.setText("(不限)");
    } else {
      ageText.setText(MessageFormat.format("({0} - {1})", leftValue, rightValue));
    }
  }

  /**
   * Same pattern for height: only exactly 150 and 220 count as no limit.
   */
  private void onHeightChanged(int left, String leftValue, int right, String rightValue) {
    this.statureMin = left;
    this.statureMax = right;
    if (statureMin == 150 && statureMax == 220) {
      heightText.setText("(不限)");
    } else {
      heightText.setText(MessageFormat.format("({0} - {1})", leftValue, rightValue));
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.enp_popup_window_more_condition;
  }

  @Override
  protected void onViewCreated(Context context, View v) {
    container = (LinearLayout) v.findViewById(R.id.ll_moreSelectCondition);
    // Options are passed as JSON arrays of code/name pairs; the code is what ends up in the filter
    // JSON.
    sexFilter = new SingleChoiceFilter(activity, container, "性别", "[{'code':'1','name':'男'},{'code':'2','name':'女'}]");
    photoFilter = new SingleChoiceFilter(activity, container, "头像/生活照", "[{'code':'1','name':'有'},{'code':'2','name':'没有'}]");
    jobStatusFilter = new SingleChoiceFilter(activity, container, "求职状态", "[{'code':'1','name':'不在职，正在找工作'},{'code':'2','name':'在职，打算近期换工作'},{'code':'3','name':'在职，有更好的机会才考虑'},{'code':'4','name':'不考虑换工作'}]");

    // The container is emptied first; the add order below sets the on-screen order, sliders on
    // top.
    container.removeAllViews();
    container.addView(createSeekBarView());
    container.addView(sexFilter.getView());
    container.addView(photoFilter.getView());
    container.addView(jobStatusFilter.getView());
  }

  /**
   * Resets the controls and, when a filter JSON is given, blanks the same keys onConfirm writes
   * and sets not_empty to false.
   */
  @Override
  protected void onClear(@Nullable JSONObject originFilterParam) {
    /**
     * 重置条件
     */
    degreeSeekBar.setValues(1, 7);
    ageSeekBar.setValues(16, 65);
    heightSeekBar.setValues(150, 220);

    sexFilter.reset();
    photoFilter.reset();
    jobStatusFilter.reset();

    if (originFilterParam != null) {
      try {
        originFilterParam.put("degree_min", "");
        originFilterParam.put("degree_max", "");
        originFilterParam.put("sex", "");
        originFilterParam.put("has_photo", "");
        originFilterParam.put("jsi", "");
        originFilterParam.put("age_lower", "");
        originFilterParam.put("age_upper", "");
        originFilterParam.put("stature_min", "");
        originFilterParam.put("stature_max", "");
        originFilterParam.put("not_empty", false);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected JSONObject onConfirm(@Nullable JSONObject originParam) {
    // A null input produces a fresh object, so the caller always gets a non-null result.
    if (originParam == null) {
      originParam = new JSONObject();
    }
    try {
      if (degreeMin == 1 && degreeMax == 7) {
        originParam.put("degree_min", "");
        originParam.put("degree_max", "");
      } else {
        originParam.put("degree_min", degreeMin);
        originParam.put("degree_max", degreeMax);
      }

      if (ageMin == 16 && ageMax == 65) {
        originParam.put("age_lower", "");
        originParam.put("age_upper", "");
      } else {
        // A narrowed range is stored as numbers, e.g. age 20–30 gives age_lower 20 and age_upper
        // 30.
        originParam.put("age_lower", ageMin);
        originParam.put("age_upper", ageMax);
      }

      if (statureMin == 150 && statureMax == 220) {
        originParam.put("stature_min", "");
        originParam.put("stature_max", "");
      } else {
        originParam.put("stature_min", statureMin);
        originParam.put("stature_max", statureMax);
      }
      String sex = sexFilter.getSelectedCode();
      originParam.put("sex", sex);
      String photo = photoFilter.getSelectedCode();
      originParam.put("has_photo", photo);
      String status = jobStatusFilter.getSelectedCode();
      originParam.put("jsi", status);

      // True when any range is narrowed or any filter has a non-empty code; all defaults give
      // false.
      boolean notEmpty = !(degreeMin == 1 && degreeMax == 7
          && ageMin == 16 && ageMax == 65
          && statureMin == 150 && statureMax == 220
          && TextUtils.isEmpty(sex)
          && TextUtils.isEmpty(photo)
          && TextUtils.isEmpty(status));
      originParam.put("not_empty", notEmpty);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return originParam;
  }

  @Override
  protected void onBindData(@NonNull JSONObject originParam) {
    sexFilter.setSelectedCode(originParam.optString("sex"));
    photoFilter.setSelectedCode(originParam.optString("has_photo"));
    jobStatusFilter.setSelectedCode(originParam.optString("jsi"));

    // optInt falls back to the default when a key is missing or holds a non-numeric value such as
    // the empty string written by onConfirm.
    degreeMin = originParam.optInt("degree_min", 1);
    if (degreeMin < 1) {
      degreeMin = 1;
    }

    // Values at or below zero or above 7 become 7; valid ones are kept.
    degreeMax = originParam.optInt("degree_max", 7);
    if (degreeMax <= 0 || degreeMax > 7) {
      degreeMax = 7;
    }

    ageMin = originParam.optInt("age_lower", 16);
    if (ageMin < 16) {
      ageMin = 16;
    }

    ageMax = originParam.optInt("age_upper", 65);
    if (ageMax <= 0 || ageMax > 65) {
      ageMax = 65;
    }

    statureMin = originParam.optInt("stature_min", 150);
    // Only negative values are replaced here, so a stored value such as 100 is passed to the
    // height slider unchanged.
    if (statureMin < 0) {
      statureMin = 150;
    }

    statureMax = originParam.optInt("stature_max", 220);
    if (statureMax <= 0 || statureMax > 220) {
      statureMax = 220;
    }
    // The sliders are set after every field has been clamped.
    degreeSeekBar.setValues(degreeMin, degreeMax);
    ageSeekBar.setValues(ageMin, ageMax);
    heightSeekBar.setValues(statureMin, statureMax);
  }
}
