/*
 * Lets the user add, edit or delete one project-experience entry of a resume. The form is filled
 * from the JSON extra after the views are wired. Dates come from number pickers, and the project
 * content is edited on a separate screen whose text returns under request code 262. Saving checks
 * the name, position, dates and content in that order and stops at the first failure with a
 * dialog. It then sends year-month dates padded to a full day. Save and delete share one params
 * map and report success through setResult(RESULT_OK).
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.ConfirmDialog;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加/编辑/删除项目经历 Activity
 */
public class ResumeProjectActivity extends BaseActivity {

    private EditText editName;
    private EditText editPosition;
    private TextView startDateTv, endDateTv, carryOutContentTv;
    private TextView cancelTxt;
    /**
     * Empty for a new entry, which hides the delete button; on save the value is sent as both
     * div_id and project_id.
     */
    private String projectId = "";
    private String resumeId = "";
    /**
     * Cleared before every save or delete, so keys from an earlier request are not sent again.
     */
    private HashMap<String, String> params = new HashMap<>();
    private String annexResumeId = "";//附件投递渠道--生成新简历的ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resume_project);

        initViews();

        // Must follow initViews, because fillFromJson writes into the fields that initViews looks
        // up.
        loadIntentData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        initTitleBar();
        setTitleText("项目经验");
        setTitleVisible(false);

        initStatusBar(R.color.white);

        ScrollView scrollView = (ScrollView) findViewSafely(R.id.scrollView);

        editName = findViewById(R.id.et_projectName);
        carryOutContentTv = findViewById(R.id.tv_projectContent);
        editPosition = findViewById(R.id.et_projectPositionName);

        startDateTv = (TextView) findClickableView(R.id.tv_projectStartTime, true);
        endDateTv = (TextView) findClickableView(R.id.tv_projectEndTime, true);
        cancelTxt = (TextView) findClickableView(R.id.tv_cancel, true);

        findClickableView(R.id.tv_save, true);
        findClickableView(R.id.rl_projectContent, true);

        cancelTxt.setText("删  除");

        TextView titleName = (TextView) findViewSafely(R.id.tv_titleName);
        AppBarLayout appBarLayout = (AppBarLayout) findViewSafely(R.id.appBarLayout);
        // Negating verticalOffset gives how far the bar has collapsed. The right-hand title
        // appears once that distance reaches 5 px above the bottom of the large title.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            int scrolled = -verticalOffset;
            setTitleBarRightVisible(scrolled >= (titleName.getBottom() - 5));

        });
    }

    /**
     * 加载传递的数据
     */
    private void loadIntentData() {
        annexResumeId = getIntent().getStringExtra("intent_key_create_enclosure_resume_id");
        fillFromJson(getIntent().getStringExtra("resumeProjectData"));
        // Delete is offered only for an entry loaded with a project_id.
        cancelTxt.setVisibility(TextUtils.isEmpty(projectId) ? View.GONE : View.VISIBLE);
    }

    /**
     * 选择时间
     *
     * @param isStartTime 是否点击的是开始时间
     */
    private void showDatePicker(boolean isStartTime) {
        if (TextUtils.isEmpty(startDateTv.getText().toString()) && TextUtils.isEmpty(endDateTv.getText().toString())) { //两个时间都为空时，先选开始时间再选结束时间
            OptionPickerHelper.getInstance().showNumberPickerWithCallback(this, startDateTv, 2, "2", "开始时间", new OptionPickerHelper.SimpleCallback() {
                @Override
                public void onSelected() {
                    OptionPickerHelper.getInstance().showNumberPickerWithUnit(ResumeProjectActivity.this, endDateTv, "", 2, "2", "", "结束时间");
                }
            });
        } else {
            // Once either date has a value, only the picker for the tapped field opens.
            if (isStartTime) {
                OptionPickerHelper.getInstance().showNumberPicker(ResumeProjectActivity.this, startDateTv, 2, "2", "开始时间");
            } else {
                OptionPickerHelper.getInstance().showNumberPickerWithUnit(ResumeProjectActivity.this, endDateTv, "", 2, "2", "", "结束时间");
            }
        }
    }

    /**
     * 保存项目经历
     */
    private void saveProject() {
        String projectDetail = carryOutContentTv.getText().toString();
        String projectName = editName.getText().toString();
        String duty = editPosition.getText().toString().trim();
        String tempStartTime = startDateTv.getText().toString().trim();
        String tempEndTime = endDateTv.getText().toString().trim();
        // "至今" is replaced by the current year and month as "yyyy-MM", which is also what is sent
        // as end_time.
        if ("至今".equals(tempEndTime)) {
            Calendar now = Calendar.getInstance();
            tempEndTime = String.format(Locale.US, "%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        }
        // Checks the untrimmed text, so a whitespace-only name passes here and is stopped by the
        // trimmed length check next: "   " trims to length 0, which is below 4.
        if (projectName.equals("")) {
            showMessageDialog("请填写项目名称!");
            return;
        }

        // Lengths count the characters of the trimmed text: 4 to 30 for the project name, and 2 to
        // 12 for the position below.
        if (projectName.trim().length() < 4 || projectName.trim().length() > 30) {
            showMessageDialog("项目名称只能输入4-30个字符!");
            return;
        }

        if (TextUtils.isEmpty(duty)) {
            showMessageDialog("请填写担任职位!");
            return;
        }

        if (duty.trim().length() < 2 || duty.trim().length() > 12) {
            showMessageDialog("担任职位只能输入2-12个字符!");
            return;
        }

        if (TextUtils.isEmpty(tempStartTime)) {
            showMessageDialog("请选择开始时间!");
            return;
        } else if (TextUtils.isEmpty(tempEndTime)) {
            showMessageDialog("请选择结束时间!");
            return;
        } else { //验证结束时间大于开始时间
            // Replacing each hyphen with 0 turns a year-month into an integer that sorts in date
            // order. "2019-12" becomes 2019012 and "2020-03" becomes 2020003, so that end date
            // passes. Equal dates are accepted, because only a start greater than the end is
            // rejected.
            String startDateStr = tempStartTime.replaceAll("-", "0");
            String endDateStr = tempEndTime.replaceAll("-", "0");

            try {
                // Text other than digits and hyphens, or a number too long for an int, throws
                // NumberFormatException and is reported as a bad format.
                if (Integer.parseInt(startDateStr) > Integer.parseInt(endDateStr)) {
                    showMessageDialog("结束时间必须大于开始时间");
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                showMessageDialog("时间格式不正确");
                return;
            }
        }

        // The content must be at least 10 characters long.
        if (TextUtils.isEmpty(projectDetail)) {
            showMessageDialog("请输入项目内容");
            return;
        } else if (!TextUtils.isEmpty(projectDetail) && projectDetail.length() < 10) {
            showMessageDialog("请输入10-500字的项目内容");
            return;
        }

        //保存
        showLoadingDialog("保存中...");
        params.clear();
        params.put("part", "project");
        params.put("div_id", projectId);
        params.put("project_id", projectId);
        params.put("resume_id", resumeId);
        // The pickers give only a year and month, so "-01" pads them to a full date: "2020-03" is
        // sent as "2020-03-01". By this point a "至今" end date has already become the current
        // month.
        params.put("start_time", tempStartTime + "-01");
        params.put("end_time", tempEndTime + "-01");
        params.put("duty", duty);
        params.put("project_name", projectName);
        params.put("project_detail", projectDetail);
        // main_duty is always sent empty.
        params.put("main_duty", "");
        params.put("annex_resume_id", annexResumeId);//附件投递渠道--生成新简历的ID

        NetWorkRequest.request(this, "save_resume", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-boolean "success" throws, and the catch treats it as a
                    // failed save.
                    if (jsonObject.getBoolean("success")) {
                        // The result is set before the dialog is dismissed, so the caller sees
                        // RESULT_OK.
                        setResult(RESULT_OK);
                        dismissDialogWithResult("保存成功", true, true);
                    } else {
                        dismissDialogWithResult("保存失败", false, false);
                    }
                } catch (JSONException e) {
                    dismissDialogWithResult("保存失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 删除项目经历
     */
    private void deleteProject() {
        showLoadingDialog("删除中...");
        // Delete sends only the part, the entry id and the attachment resume id.
        params.clear();
        params.put("part", "project");
        params.put("div_id", projectId);
        params.put("annex_resume_id", annexResumeId);//附件投递渠道--生成新简历的ID

        NetWorkRequest.request(this, "delete_resume", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        setResult(RESULT_OK);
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

    /**
     * 解析json数据填入
     */
    private void fillFromJson(String project) {
        JSONObject projectObj = null;
        try {
            // Null or empty input returns with every field left at its default. optString gives ""
            // for missing keys, so those fields are blanked.
            if (!TextUtils.isEmpty(project)) projectObj = new JSONObject(project);
            if (projectObj == null) return;
            projectId = projectObj.optString("project_id");
            String tempEndTime = projectObj.optString("end_time");
            resumeId = projectObj.optString("resume_id");
            editName.setText(projectObj.optString("project_name"));
            editPosition.setText(projectObj.optString("duty"));
            // Stored dates pass through CommonUtils.formatYearMonth before they are shown; the
            // save check later parses this text as digits and hyphens.
            startDateTv.setText(CommonUtils.formatYearMonth(projectObj.optString("start_time")));
            Calendar calendar = Calendar.getInstance();
            // Builds year + "-" + two-digit month. For month 3 that gives "<year>-03". It is shown
            // when the stored end time is empty.
            String currentMonth = String.format(Locale.US, "%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            // An empty stored end time shows the current month, so saving such an entry again
            // sends that month as its end.
            if (!tempEndTime.equals("")) {
                endDateTv.setText(CommonUtils.formatYearMonth(projectObj.optString("end_time")));
            } else {
                endDateTv.setText(currentMonth);
            }
            carryOutContentTv.setText(projectObj.optString("project_detail"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 262 matches the content-screen launch in onClick; the returned "content"
        // text replaces the project detail.
        if (requestCode == 262 && resultCode == RESULT_OK) {
            String projectContent = data.getStringExtra("content");
            carryOutContentTv.setText(projectContent);
        }
    }

    @Override
    public void onBackPressed() {
        // Exit always asks for confirmation, and finish runs only on confirm.
        ConfirmDialog dialog = new ConfirmDialog(this, "您正在修改，是否直接退出");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Hides the soft keyboard before any picker, dialog or screen opens.
        hideKeyBoard();

        switch (v.getId()) {
            case R.id.rl_projectContent: //项目内容
                // Passes the current content under the key "content" so the editing screen starts
                // from it; the edited text comes back in onActivityResult.
                CommonUtils.startActivityForResult(this, ResumeWorkContentActivity.class, "content", carryOutContentTv.getText().toString(), 262);
                break;
            case R.id.tv_cancel: //删除
                ConfirmDialog dialog = new ConfirmDialog(this, "是否确定删除此信息", "确定", "取消");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteProject();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                break;
            case R.id.tv_projectEndTime: //结束时间
                showDatePicker(false);
                break;
            case R.id.tv_projectStartTime: //开始时间
                showDatePicker(true);
                break;
            case R.id.tv_save: //保存
                saveProject();
                break;
        }
    }
}
