/*
 * Edits the school-performance part of a form, meaning a grade point, a full-scale grade point and
 * a job description of up to 100 characters. Callers build the intent with newIntent, onCreate
 * fills the fields from its extras, and Save returns the same three keys with RESULT_OK. Save
 * checks that the two grade fields are filled together, that full scale is at most 5, and that the
 * grade does not exceed it. A collapsing app bar shows the title only once the header scrolls past
 * it.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.google.android.material.appbar.AppBarLayout;

/**
 * 在校情况
 */
public class PerformanceAtSchoolActivity extends BaseActivity {
    private EditText pointEdit;
    private EditText fullPointEdit;
    private EditText workContentEdit;
    private TextView schoolJobSizeView;

    /**
     * The same three extra keys are used both for input here and for the result set in onClick, so
     * the caller reads back what it passed in.
     */
    public static Intent newIntent(Context from, String point, String fullPoint, String workContent) {
        Intent intent = new Intent(from, PerformanceAtSchoolActivity.class);
        intent.putExtra("result_key_point", point);
        intent.putExtra("result_key_full_point", fullPoint);
        intent.putExtra("result_key_work_job_content", workContent);
        return intent;
    }

    private void fillFromIntent() {
        Intent intent = getIntent();
        // Missing extras come back as null and leave the fields empty.
        if (intent != null) {
            pointEdit.setText(intent.getStringExtra("result_key_point"));
            fullPointEdit.setText(intent.getStringExtra("result_key_full_point"));
            workContentEdit.setText(intent.getStringExtra("result_key_work_job_content"));
        }
    }

    private void initViews() {
        initTitleBar();
        initStatusBar(R.color.white);
        setTitleText("在校情况");

        pointEdit = findViewSafely(R.id.et_getPoint);
        fullPointEdit = findViewSafely(R.id.et_fullPoint);
        workContentEdit = findViewSafely(R.id.et_workJobContent);
        schoolJobSizeView = findViewSafely(R.id.tv_schoolJobSize);

        // Both grade fields accept digits and a decimal point only, which narrows but does not
        // rule out unparseable input such as ".".
        fullPointEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        pointEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // The length filter caps the description at 100 characters, and the watcher below shows
        // the count against that cap.
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        workContentEdit.setFilters(filters);
        workContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the counter after each edit. For 37 characters it shows "37/100".
                if (s.length() <= 100) {
                    String num = String.valueOf(workContentEdit.getText().length());
                    String numDesc = num + "/100";
                    SpannableString spannableString = new SpannableString(numDesc);
                    ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(PerformanceAtSchoolActivity.this, R.color.base_color));
                    // Colors only the digits of the count. In "37/100" the span covers the first
                    // two characters.
                    spannableString.setSpan(span, 0, num.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    schoolJobSizeView.setText(spannableString);
                } else {
                    ToastUtil.showToast("最多输入100个字");
                }
            }
        });

        findClickableView(R.id.tv_save, true);

        //在校成绩
        TextView tv_gradeAtSchool = findViewSafely(R.id.tv_gradeAtSchool);
        tv_gradeAtSchool.setText(CommonUtils.fromHtml("在校成绩<font size=12sp color=#AAAAAA>（平均学分绩点GPA）</font>"));

        //滑动头部时显示/隐藏标题
        TextView titleName = findViewSafely(R.id.tv_titleName);
        AppBarLayout appBarLayout = findViewSafely(R.id.appBarLayout);
        // Passes the title view into the offset handler so each scroll step checks it against the
        // current header position.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> onAppBarOffsetChanged(titleName, appBarLayout1, verticalOffset));
    }

    /**
     * 头部滑过标题底部时显示标题，否则隐藏
     */
    private void onAppBarOffsetChanged(TextView titleName, AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the header is fully open and goes negative while collapsing.
        // With a title bottom of 120, showHeight is 115, and an offset of -115 shows the title.
        int offset = -verticalOffset;
        int showHeight = titleName.getBottom() - 5;
        setTitleVisible(offset >= showHeight);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_save) {
            String point = pointEdit.getText().toString();
            String fullPoint = fullPointEdit.getText().toString();
            // Exactly one filled grade field is rejected. Both empty or both filled go on.
            if (!TextUtils.isEmpty(point) && TextUtils.isEmpty(fullPoint)) {
                ToastUtil.showToast("请输入在校所得绩点");
                return;
            }
            if (TextUtils.isEmpty(point) && !TextUtils.isEmpty(fullPoint)) {
                ToastUtil.showToast("请输入在校满分绩点");
                return;
            }
            try {
                // Both fields are non-empty or both empty here. Full 4 with grade 3.5 passes, full
                // 6 is rejected as above 5, and grade 4.2 over full 4 is rejected.
                double gradePoint = Double.parseDouble(point);
                double fullGradePoint = Double.parseDouble(fullPoint);
                if (fullGradePoint > 5) {
                    ToastUtil.showToast("在校满分绩点不能大于5");
                    return;
                }
                if (gradePoint > fullGradePoint) {
                    ToastUtil.showToast("在校所得绩点不能大于满分绩点");
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Both empty makes parseDouble fail on "", which is let through so an empty grade
                // can be saved. A filled but unparseable value shows the error and stops.
                if (!TextUtils.isEmpty(point)) {
                    ToastUtil.showToast("请输入正确的绩点");
                    return;
                }
            }
            // The result carries the raw strings, not the parsed numbers, so the caller receives
            // exactly what was typed.
            Intent intent = new Intent();
            intent.putExtra("result_key_point", point);
            intent.putExtra("result_key_full_point", fullPoint);
            intent.putExtra("result_key_work_job_content", workContentEdit.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_at_school);
        initViews();
        fillFromIntent();
    }
}
