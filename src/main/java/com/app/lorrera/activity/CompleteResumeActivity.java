/*
 * Shows a prompt asking the user to complete or update resume sections, with an optional
 * job-competition panel below it. onCreate reads the mode, a job flag and a resume JSON string
 * from the intent. initViews then styles the tips, inflates the competition panel if the data asks
 * for it, and calls applyResumeVisibility to show only the sections whose flag is "1". Tapping a
 * section opens ResumeEditActivity with request code 16; its return calls requestDeliveryTip,
 * whose response goes back into applyResumeVisibility. resumeData is parsed once and read by both
 * the panel setup and the deferred bar-width pass.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.stat.AppStatReporter;
import com.gyf.immersionbar.ImmersionBar;

import java.text.MessageFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteResumeActivity extends BaseActivity {

    private TextView resumeCompleteTips;
    private TextView jobIntentText;
    private TextView workExperienceText;
    private CheckBox noTipsCheckBox;

    private LinearLayout completeContent;
    private LinearLayout jobIntentLayout;
    private LinearLayout workExperienceLayout;
    private LinearLayout projectExperienceLayout;
    private LinearLayout personalAdvantageLayout;

    private RelativeLayout competitiveLayout;
    private LinearLayout bottomCompetitiveLayout;
    private ViewStub bottomCompetitiveStub;
    private TextView applySuccessTitle;

    /**
     * Bar view ids in display order. setupDistributionBars fills positions 0–4 from
     * experience_distribution and 5–11 from degree_distribution, so this array and rightTextIds
     * must both keep 12 entries in the same order.
     */
    private int[] middleTextIds = new int[]{R.id.tv_middle_01, R.id.tv_middle_02, R.id.tv_middle_03, R.id.tv_middle_04, R.id.tv_middle_05, R.id.tv_middle_06, R.id.tv_middle_07, R.id.tv_middle_08, R.id.tv_middle_09, R.id.tv_middle_10, R.id.tv_middle_11, R.id.tv_middle_12};
    private int[] rightTextIds = new int[]{R.id.tv_right_01, R.id.tv_right_02, R.id.tv_right_03, R.id.tv_right_04, R.id.tv_right_05, R.id.tv_right_06, R.id.tv_right_07, R.id.tv_right_08, R.id.tv_right_09, R.id.tv_right_10, R.id.tv_right_11, R.id.tv_right_12};
    /**
     * Filled by setupCompetitiveBar only when the competition panel is inflated; otherwise every
     * slot stays null and no bar pass is scheduled.
     */
    private final TextView[] middleTexts = new TextView[middleTextIds.length];
    private final TextView[] rightTexts = new TextView[rightTextIds.length];

    /**
     * Parsed once in onCreate and read again later by the layout listener in
     * setupDistributionBars, after initViews has returned.
     */
    private JSONObject resumeData;
    /**
     * Sent as job_flag when the delivery tip is re-queried; null if the intent lacks the extra,
     * since getStringExtra returns null for a missing key.
     */
    private String jobFlag = "";
    private boolean completeType = true;//true完善简历，false更新简历

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete_resume);

        // Defaults to complete mode when the extra is absent. The mode picks the tips string,
        // whether the check box shows, and which set of flag keys applyResumeVisibility reads.
        completeType = getIntent().getBooleanExtra("key_complete_resume_type", true);
        jobFlag = getIntent().getStringExtra("key_complete_job_flag");
        String resumeDataStr = getIntent().getStringExtra("key_complete_resume_data");

        // If the string is not valid JSON the screen closes before initViews, so no later method
        // runs with a null resumeData.
        try {
            resumeData = new JSONObject(resumeDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return;
        }

        initViews();
    }

    private void initViews() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.color_2C2C36)
                .init();

        // These views are handled in onClick below: the close icon goes to onBackPressed and the
        // four section labels open the editor.
        findClickableView(R.id.iv_close, true);
        jobIntentText = (TextView) findClickableView(R.id.tv_jobIntent, true);
        workExperienceText = (TextView) findClickableView(R.id.tv_workExperience, true);
        findClickableView(R.id.tv_projectExperience, true);
        findClickableView(R.id.tv_personalAdvantage, true);

        applySuccessTitle = (TextView) findViewSafely(R.id.tv_applySuccessTitle);
        resumeCompleteTips = (TextView) findViewSafely(R.id.tv_resumeCompleteTips);
        completeContent = (LinearLayout) findViewSafely(R.id.ll_completeContent);
        bottomCompetitiveLayout = (LinearLayout) findViewSafely(R.id.ll_bottomCompetitive);

        noTipsCheckBox = (CheckBox) findViewSafely(R.id.cb_noTips);
        jobIntentLayout = (LinearLayout) findViewSafely(R.id.ll_jonIntent);
        workExperienceLayout = (LinearLayout) findViewSafely(R.id.ll_workExperience);
        projectExperienceLayout = (LinearLayout) findViewSafely(R.id.ll_projectExperience);
        personalAdvantageLayout = (LinearLayout) findViewSafely(R.id.ll_personalAdvantage);
        bottomCompetitiveStub = (ViewStub) findViewSafely(R.id.vs_bottomCompetitive);

        TextAppearanceSpan span = new TextAppearanceSpan(this, R.style.HighlightTips);
        String tipsText = getString(completeType ? R.string.complete_resume_tips : R.string.update_resume_tips);
        SpannableString spannableString = new SpannableString(tipsText);
        // Everything from the marker phrase to the end of the tips string gets the HighlightTips
        // style. If the chosen string lacks the phrase, indexOf returns -1 and the text stays
        // plain.
        int index = tipsText.indexOf("面试邀请几率");
        if (index >= 0) {
            spannableString.setSpan(span, index, tipsText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        resumeCompleteTips.setText(spannableString);
        jobIntentText.setText(completeType ? "" : "");
        workExperienceText.setText(!completeType ? "" : "");
        // The check box is shown only in update mode, the only mode in which onBackPressed reads
        // it.
        noTipsCheckBox.setVisibility(completeType ? View.GONE : View.VISIBLE);

        //显示岗位竞争力
        if (TextUtils.equals("1", resumeData.optString("is_show_job_apply_count"))) {
            // Inflating the stub replaces bottomCompetitiveLayout with the real panel, which
            // setupCompetitiveBar searches and applyResumeVisibility tests for null. A ViewStub
            // can be inflated only once.
            bottomCompetitiveLayout = (LinearLayout) bottomCompetitiveStub.inflate();
            setupCompetitiveBar();
        } else {
            //调整position
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) applySuccessTitle.getLayoutParams();
            // Without the panel, the success title is pushed down by 60 dp, which
            // CommonUtils.dp2px converts to pixels.
            layoutParams.topMargin = CommonUtils.dp2px(60.0F);
            applySuccessTitle.setLayoutParams(layoutParams);
        }

        // Runs last because it may call finish when neither the panel nor the resume prompt is to
        // be shown.
        applyResumeVisibility(resumeData);
    }

    /**
     * 岗位竞争力
     */
    private void setupCompetitiveBar() {
        // rl_middle_01 serves as the width reference for every bar and is measured once layout
        // completes.
        competitiveLayout = (RelativeLayout) bottomCompetitiveLayout.findViewById(R.id.rl_middle_01);
        TextView deliverNumText = (TextView) bottomCompetitiveLayout.findViewById(R.id.tv_deliverNum);
        for (int i = 0; i < middleTextIds.length; i++) {
            middleTexts[i] = (TextView) bottomCompetitiveLayout.findViewById(middleTextIds[i]);
            rightTexts[i] = (TextView) bottomCompetitiveLayout.findViewById(rightTextIds[i]);
        }
        // hire_num and apply_num are wrapped in font tags to colour them, and CommonUtils.fromHtml
        // turns the markup into styled text.
        String text = "预计招聘<font color=#F8664F>" + resumeData.optString("hire_num")
                + "</font>人,近两周已有<font color=#F8664F>" + resumeData.optString("apply_num")
                + "";
        deliverNumText.setText(CommonUtils.fromHtml(text));
        setupDistributionBars();
    }

    /**
     * 根据数据显示需完善的简历项
     */
    private void applyResumeVisibility(JSONObject data) {
        // Complete mode reads the complete_resume_* keys and may show all four sections. Update
        // mode reads the update_resume_* keys and always hides the project and personal-advantage
        // rows.
        if (completeType) {
            completeContent.setVisibility(TextUtils.equals("1", data.optString("complete_resume_show")) ? View.VISIBLE : View.GONE);
            resumeCompleteTips.setVisibility(TextUtils.equals("1", data.optString("complete_resume_show")) ? View.VISIBLE : View.GONE);
            jobIntentLayout.setVisibility(TextUtils.equals("1", data.optString("complete_resume_station")) ? View.VISIBLE : View.GONE);
            workExperienceLayout.setVisibility(TextUtils.equals("1", data.optString("complete_resume_work")) ? View.VISIBLE : View.GONE);
            projectExperienceLayout.setVisibility(TextUtils.equals("1", data.optString("complete_resume_project")) ? View.VISIBLE : View.GONE);
            personalAdvantageLayout.setVisibility(TextUtils.equals("1", data.optString("complete_resume_appraise")) ? View.VISIBLE : View.GONE);
            // The screen closes itself when there is nothing to show: bottomCompetitiveLayout is
            // null and the show flag is not "1". handleDeliveryTip also calls this method, so a
            // refreshed response can close the screen after an edit.
            if (bottomCompetitiveLayout == null && !TextUtils.equals("1", data.optString("complete_resume_show"))) {
                finish();
            }
        } else {
            completeContent.setVisibility(TextUtils.equals("1", data.optString("update_resume_show")) ? View.VISIBLE : View.GONE);
            resumeCompleteTips.setVisibility(TextUtils.equals("1", data.optString("update_resume_show")) ? View.VISIBLE : View.GONE);
            jobIntentLayout.setVisibility(TextUtils.equals("1", data.optString("update_resume_station")) ? View.VISIBLE : View.GONE);
            workExperienceLayout.setVisibility(TextUtils.equals("1", data.optString("update_resume_work")) ? View.VISIBLE : View.GONE);
            projectExperienceLayout.setVisibility(View.GONE);
            personalAdvantageLayout.setVisibility(View.GONE);
            if (bottomCompetitiveLayout == null && !TextUtils.equals("1", data.optString("update_resume_show"))) {
                finish();
            }
        }
    }

    /**
     * 初始化岗位比例
     */
    private void setupDistributionBars() {
        // Bar widths depend on the parent's measured width, which is zero until layout, so the
        // work waits for a global layout pass.
        competitiveLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener is removed at once so the bars are sized only once, not on
                    // every later layout pass.
                    competitiveLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    double width = competitiveLayout.getMeasuredWidth();
                    double experienceMaxNum = resumeData.optDouble("experience_max_num");
                    // One count is worth this many pixels. With width 600 and experience_max_num
                    // 20 a unit is 30 px, so a count of 7 gives a 210 px bar.
                    double experienceUnitWidth = width / experienceMaxNum;//经验部分 1份.
                    double degreeMaxNum = resumeData.optDouble("degree_max_num");
                    double degreeUnitWidth = width / degreeMaxNum;//学历部分 1份.

                    // 经验比例 ：学历比例
                    JSONArray experJsonArray = resumeData.optJSONArray("experience_distribution");
                    JSONArray eduJsonArray = resumeData.optJSONArray("degree_distribution");

                    for (int i = 0; i < middleTextIds.length; i++) {
                        double number;
                        double barWidth;
                        // Indices 0–4 read experience_distribution[0..4] and indices 5–11 read
                        // degree_distribution[0..6], so the experience array needs 5 entries and
                        // the degree array 7.
                        if (i <= 4) {
                            number = experJsonArray.getInt(i);
                            barWidth = number * experienceUnitWidth;
                        } else {
                            number = eduJsonArray.getInt(i - 5);
                            barWidth = number * degreeUnitWidth;
                        }

                        Integer barWidthPx = (int) barWidth;
                        rightTexts[i].setText(MessageFormat.format("", (int) number));
                        // A zero count makes the bar INVISIBLE, which keeps its slot in the
                        // layout, rather than GONE.
                        middleTexts[i].setVisibility(number == 0 ? View.INVISIBLE : View.VISIBLE);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleTexts[i].getLayoutParams();
                        // A non-zero width gets one extra pixel, so the 210 px example becomes
                        // 211; a width that truncates to 0 stays 0.
                        layoutParams.width = barWidthPx == 0 ? 0 : barWidthPx + 1;
                        middleTexts[i].setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 投递提示
     */
    private void requestDeliveryTip() {
        // Re-fetches the section flags for this job. The loading dialog shown here is dismissed in
        // handleDeliveryTip's finally block whatever the outcome.
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("job_flag", jobFlag);
        showLoadingDialog("");
        NetWorkRequest.request(this, "query_delivery_tip", requestData, response -> handleDeliveryTip(response));
    }

    private void handleDeliveryTip(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a success response changes visibility, using its data object instead of
            // resumeData; resumeData itself stays unchanged.
            if (jsonObject.optBoolean("success")) {
                applyResumeVisibility(jsonObject.optJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from an activity started with code 16 triggers a refresh, whatever its result
        // code.
        if (requestCode == 16) {
            requestDeliveryTip();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. Only in update mode with the box ticked is a close
        // request sent, with no context, data or callback, so its outcome is never seen. The close
        // icon reaches this method through onClick and so sends the request as well.
        super.onBackPressed();
        if (!completeType && noTipsCheckBox.isChecked()) {
            NetWorkRequest.request(null, "close_delivery_tip", null, null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                onBackPressed();
                break;
            case R.id.tv_jobIntent:
            case R.id.tv_workExperience:
            case R.id.tv_projectExperience:
            case R.id.tv_personalAdvantage:
                // All four section labels open the same editor with request code 16, which
                // onActivityResult uses to refresh the section flags.
                Intent intent = new Intent(this, ResumeEditActivity.class);
                CommonUtils.startActivityForResult(this, intent, 16);
                AppStatReporter.report(completeType ? "" : "");
                break;
        }
    }

}
