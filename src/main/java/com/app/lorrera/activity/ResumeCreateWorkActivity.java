/*
 * Shows the user's work and internship entries while a resume is created, or while one is updated
 * when the intent carries the update marker. Entries are fetched from the server and inflated into
 * rows in workListLayout. refreshListState then chooses between that list, with save and add-more
 * buttons, and an embedded ResumeWorkFragment for entering the first entry when the list is empty.
 * A save in the fragment, a return from ResumeWorkActivity with request 257 or 258, or a retry tap
 * each reloads the list through requestWorkList. The static JobDetailFragment.pendingAction,
 * shared with other screens, selects the title-bar hint, the save button text and what follows a
 * finished resume.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.ConfirmDialog;
import com.google.android.material.appbar.AppBarLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：    创建简历或更新工作经历时 填写工作/实习经历
 */
public class ResumeCreateWorkActivity extends BaseActivity {

    private FrameLayout fragmentContainer;
    private ResumeWorkFragment workFragment = null;
    private LinearLayout workListLayout;
    private TextView cancelButton;          //取消按钮
    private TextView saveButton;            //保存按钮
    private CoordinatorLayout coordinatorLayout;
    private TextView addWorkButton;         //继续添加按钮
    private TextView titleTips, titleName;

    /**
     * True when the launching intent's oneYearLoginLaterUpdateData extra contains the update-work
     * marker. In this mode there is no initial fetch, the back button is hidden, and save just
     * finishes once rows exist.
     */
    private boolean isUpdateMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_create_work);
        initViews();
        initData();

    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retry from the failure view shows loading state 1 again before refetching, so the
        // callback can then move to state 2 or 3.
        showLoadingState(1);
        requestWorkList();

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    private void initViews() {
        initLoadingViews();
        initLoadingFailViews();

        initTitleBar();
        setTitleText("工作/实习经历");
        setTitleBarRightVisible(false);
        initStatusBar(R.color.white);

        coordinatorLayout = (CoordinatorLayout) findViewSafely(R.id.coordinatorLayout);
        addWorkButton = (TextView) findClickableView(R.id.tv_createWorkGoOnAdd, true);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_work);
        workListLayout = (LinearLayout) findViewSafely(R.id.ll_addWorkList);
        cancelButton = (TextView) findClickableView(R.id.tv_cancel, true);
        saveButton = (TextView) findClickableView(R.id.tv_save, true);
        titleTips = (TextView) findViewSafely(R.id.tv_titleTips);
        titleName = (TextView) findViewSafely(R.id.tv_titleName);
        AppBarLayout appBarLayout = (AppBarLayout) findViewSafely(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> onAppBarOffsetChanged(appBarLayout1, verticalOffset));
        // Only fillWorkList adds rows, so the list stays empty until the first fetch completes; in
        // update mode it stays empty.
        workListLayout.removeAllViews();
    }

    private void initData() {
        // A pendingAction of "1" marks a pending direct application; the title bar then gets a
        // right-hand hint with the resume-specific colour and pixel size.
        if (TextUtils.equals(JobDetailFragment.pendingAction, "1")) { //直接投递
            setTitleBarRight(true, "创建简历后投递");
            getTitleBarRight().setTextColor(ContextCompat.getColor(this, R.color.resume_title_right_text_color));
            getTitleBarRight().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.resume_title_right_tips_text_size));

        }
        String oneYearLoginLaterUpdateData = getIntent().getStringExtra("oneYearLoginLaterUpdateData");
        // Example: an extra containing the update-work text turns update mode on; a null or empty
        // extra leaves it off without reaching contains.
        isUpdateMode = !TextUtils.isEmpty(oneYearLoginLaterUpdateData) && oneYearLoginLaterUpdateData.contains("更新工作经历");
        if (isUpdateMode) {
            // Nothing is fetched in update mode. With the list still empty, refreshListState shows
            // the entry fragment, the cancel button and the prompting titles.
            showLoadingState(2);
            refreshListState();
            setBackButtonVisible(false);
        } else {
            showLoadingState(1);
            requestWorkList();
        }
    }

    private void showWorkFragment() {
        // The early return lets refreshListState call this on every empty refresh without stacking
        // fragments.
        if (workFragment != null) {
            return;
        }
        // After a recreation the restored fragment is taken rather than adding a second one.
        workFragment = (ResumeWorkFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_work);
        if (workFragment == null) {
            workFragment = ResumeWorkFragment.newInstance("", ResumeCreateWorkActivity.class.getSimpleName(), "");
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_work, workFragment).commit();
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        // The listener is set on both paths, including a restored fragment, so a save in the
        // fragment always reloads the list from the server.
        workFragment.setSaveListener(() -> reloadWorkData());
    }

    private void reloadWorkData() {
        showLoadingState(1);
        requestWorkList();
    }

    private void removeWorkFragment() {
        if (workFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(workFragment).commit();
        }
        // The reference is cleared even when no fragment was attached, so the next
        // showWorkFragment looks the container up again.
        workFragment = null;
        fragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void setLoadingState(int state, String msg) {
        super.setLoadingState(state, msg);
        // Only state 2 shows the scrolling content; the loading state (1) and the failure state
        // (3) hide it.
        coordinatorLayout.setVisibility(2 == state ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 257 comes from the add-more button and 258 from tapping an existing row; the
        // list is then fetched again.
        if (resultCode == RESULT_OK && requestCode == 257 || requestCode == 258) {
            showLoadingState(1);
            requestWorkList();
        }
    }

    private void requestWorkList() {
        NetWorkRequest.request(this, "get_resume&part=work", null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // fillWorkList runs before state 2 is shown, so rows, buttons and titles
                        // are already settled when the content appears; unparsable text ends in
                        // state 3 with a fixed message.
                        fillWorkList(jsonObject.optJSONObject("data").optJSONArray("work"));
                        showLoadingState(2);
                    } else {
                        setLoadingState(3, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The layout depends only on how many rows workListLayout holds. With rows, the fragment is
     * removed, the list and add-more are shown, cancel is hidden, and the save text is chosen by
     * pendingAction "1" first, then update mode, then the default. Without rows, save reads "下一步"
     * and the entry fragment is shown. Cancel appears when ResumeBaseInfoActivity.startWorkNotSet
     * or update mode holds.
     */
    public void refreshListState() {
        boolean showList = workListLayout.getChildCount() > 0;
        workListLayout.setVisibility(showList ? View.VISIBLE : View.GONE);
        addWorkButton.setVisibility(showList ? View.VISIBLE : View.GONE);
        if (showList) {         //已有信息
            removeWorkFragment();
            if (TextUtils.equals("1", JobDetailFragment.pendingAction)) {
                saveButton.setText("创建成功，立即投递");
            } else if (isUpdateMode) {      //更新状态
                saveButton.setText("进入首页");
            } else {
                saveButton.setText("创建完成");
            }
            cancelButton.setVisibility(View.GONE);
        } else {             //未填写信息
            saveButton.setText("下一步");
            showWorkFragment();
            if (ResumeBaseInfoActivity.startWorkNotSet || isUpdateMode) {
                cancelButton.setVisibility(View.VISIBLE);
            }

        }
        // The prompting title and tips appear only when updating with nothing entered yet;
        // otherwise the plain title returns and the tips are hidden.
        if (isUpdateMode && !showList) {      //更新检测
            titleName.setText("请完善您的工作/实习经历");
            titleTips.setText("完善的工作经历能使面试几率翻倍");
            titleTips.setVisibility(View.VISIBLE);
        } else {
            titleName.setText("工作/实习经历");
            titleTips.setVisibility(View.GONE);
        }
    }

    private void fillWorkList(JSONArray workArray) {
        // Rows are rebuilt from scratch, so a reload never duplicates entries.
        workListLayout.removeAllViews();
        try {
            if (workArray != null)
                try {
                    for (int i = 0; i < workArray.length(); i++) {
                        JSONObject work = workArray.optJSONObject(i);
                        View view = createWorkItemView(work);
                        workListLayout.addView(view);
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
        } finally {
            // Runs even for a null array or a failing row, so the screen state always matches the
            // rows that were added.
            refreshListState();
        }

    }

    private View createWorkItemView(JSONObject work) {
        // Each text view in the row is hidden when its source field is empty. The work object is
        // captured by the click listener and passed to the editor as JSON.
        View workView = LayoutInflater.from(this).inflate(R.layout.common_resume_work_content_item, null);
        TextView durationTextView = workView.findViewById(R.id.tv_duration);
        TextView jobNameTextView = workView.findViewById(R.id.tv_jobName);
        TextView salaryTextView = workView.findViewById(R.id.tv_salary);
        TextView companyNameTextView = workView.findViewById(R.id.tv_companyName);
        TextView companyInfoTextView = workView.findViewById(R.id.tv_companyInfo);
        AutoLineFeedWidget jobLabelWidget = workView.findViewById(R.id.al_jobLabel);
        TextView companyDescTextView = workView.findViewById(R.id.tv_workContent);
        companyDescTextView.setVisibility(View.GONE);
        String workId = work.optString("work_id");
        String isVoice = work.optString("is_voice");
        String salaryMonth = work.optString("salary_month");
        // When is_voice is "1" the job type is blanked, so neither the internship nor the
        // part-time icon is attached.
        String jobType = isVoice.equals("1") ? "" : work.optString("job_type");
        String startTime = CommonUtils.formatYearMonth(work.optString("start_time"));
        String endTime = CommonUtils.formatYearMonth(work.optString("end_time"));
        // Example: an empty formatted end time gives "start 至今 ", and otherwise the text is "start
        // 至 end", with each side passed through CommonUtils.formatYearMonth.
        String time = startTime + (TextUtils.isEmpty(endTime) ? " 至今 " : " 至 " + endTime);
        durationTextView.setText(time);
        if (jobType.equals("3")) {
            durationTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_internship_icon, 0);         //实习
        } else if (jobType.equals("2")) {
            durationTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_parttime_icon, 0);         //兼职
        }

        jobNameTextView.setVisibility(TextUtils.isEmpty(work.optString("station")) ? View.GONE : View.VISIBLE);
        String jobsortName = work.optString("jobsort_name");
        StringBuilder jobName = new StringBuilder(work.optString("station"));
        // Example: station "Engineer" with jobsort_name "Backend" shows "Engineer(Backend)";
        // without a jobsort name only the station is shown.
        jobName.append(TextUtils.isEmpty(jobsortName) ? "" : "(" + jobsortName + ")");
        jobNameTextView.setText(jobName);

        salaryTextView.setVisibility(TextUtils.isEmpty(salaryMonth) ? View.GONE : View.VISIBLE);
        String isSalaryShow = work.optString("is_salary_show");
        StringBuilder salary = new StringBuilder(salaryMonth + "元/月");
        // The suffix is rendered as grey HTML. An is_salary_show other than "1" adds "(保密)", so
        // salary 8000 reads "8000元/月(保密)".
        salary.append("<font color=" + "#999999" + ">" + (isSalaryShow.equals("1") ? "" : "(保密)") + "</font>");
        salaryTextView.setText(CommonUtils.fromHtml(salary.toString()));
        companyNameTextView.setVisibility(TextUtils.isEmpty(work.optString("company_name")) ? View.GONE : View.VISIBLE);
        companyNameTextView.setText(work.optString("company_name"));
        String companyProperty = work.optString("com_property_str");
        String companySize = work.optString("com_size_str");
        String calling = work.optString("calling_id_str");
        StringBuilder companyInfo = new StringBuilder(companyProperty);
        // Property, size and calling_id_str are joined with "|" only between non-empty parts.
        // Example: "A", empty, "C" gives "A|C"; if all three are empty, the view is hidden.
        companyInfo.append(TextUtils.isEmpty(companySize) ? "" : (TextUtils.isEmpty(companyProperty) ? "" : "|") + companySize);
        companyInfo.append(TextUtils.isEmpty(calling) ? "" : (TextUtils.isEmpty(companyInfo.toString()) ? "" : "|") + calling);
        companyInfoTextView.setVisibility(TextUtils.isEmpty(companyInfo.toString()) ? View.GONE : View.VISIBLE);
        companyInfoTextView.setText(companyInfo.toString());
        jobLabelWidget.setSpacing(10, 10);
        jobLabelWidget.removeAllViews();
        JSONArray jobsortTags = work.optJSONArray("jobsort_tag");
        // A missing tag array counts as empty, and an element that is not an object is skipped
        // without adding a label.
        if (jobsortTags == null) {
            jobsortTags = new JSONArray();
        }
        for (int i = 0; i < jobsortTags.length(); i++) {
            View companyLabelView = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, null);
            TextView companyLabelTextView = (TextView) companyLabelView.findViewById(R.id.tv_companyLabel);
            try {
                JSONObject tagObject = jobsortTags.getJSONObject(i);
                companyLabelTextView.setText(tagObject.optString("tag_name"));
                jobLabelWidget.addView(companyLabelView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //编辑工作历史记录
        workView.setOnClickListener(v -> onWorkItemClick(work, v));
        return workView;
    }

    private void onWorkItemClick(JSONObject work, View workView) {
        // Request code 258 makes onActivityResult reload the list after an edit.
        CommonUtils.startActivityForResult(this, ResumeWorkActivity.class, "resumeWorkData", work.toString(), 258);
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        verticalOffset = -verticalOffset;
        // verticalOffset is negative while the bar collapses. After negation, the bar title shows
        // once the scroll is within 5 px of the in-page title's bottom. Example: with a bottom of
        // 120, it shows from an offset of -115 onward.
        setTitleVisible(verticalOffset >= titleName.getBottom() - 5);
    }

    /**
     * Called when save is tapped with rows present, outside update mode. For pendingAction "2" or
     * "1", onConfirm clears the action and opens ResumeEditActivity, and onCancel returns
     * RESULT_OK. On cancel, "1" becomes "3" for the caller. Any other value clears the action and
     * opens the editor with resumeCreateSuccess set to "1".
     */
    private void showSaveResultDialog() {
        if (TextUtils.equals(JobDetailFragment.pendingAction, "2")) {
            ConfirmDialog resultDialog = new ConfirmDialog(this, "简历创建成功，你可继续完善项目经验等信息或投递职位（简历越完善投递成功率越高哦）", "去聊一聊", "继续完善");
            resultDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    JobDetailFragment.pendingAction = "";
                    CommonUtils.startActivity(ResumeCreateWorkActivity.this, ResumeEditActivity.class);
                    finish();
                }

                @Override
                public void onCancel() {
                    JobDetailFragment.pendingAction = "";
                    setResult(RESULT_OK);
                    finish();
                }
            });
            resultDialog.show();
        } else if (TextUtils.equals(JobDetailFragment.pendingAction, "1")) { //直接投递
            ConfirmDialog resultDialog = new ConfirmDialog(this, "简历创建成功，你可继续完善项目经验等信息或投递职位（简历越完善投递成功率越高哦）", "投递职位", "继续完善");
            resultDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    JobDetailFragment.pendingAction = "";
                    CommonUtils.startActivity(ResumeCreateWorkActivity.this, ResumeEditActivity.class);
                    finish();
                }

                @Override
                public void onCancel() {
                    JobDetailFragment.pendingAction = "3";
                    setResult(RESULT_OK);
                    finish();
                }
            });
            resultDialog.show();
        } else {
            JobDetailFragment.pendingAction = "";
            CommonUtils.startActivity(this, ResumeEditActivity.class, "resumeCreateSuccess", "1");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
        // Back is ignored in update mode. Otherwise a dialog asks first; only its onCancel
        // finishes this screen, and onConfirm does nothing here.
        if (isUpdateMode) {

        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this,
                    "缺少工作经历，HR可能不会考虑你的投递简历哦~", "退出", "取消");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onConfirm() {

                }
            });
            confirmDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyBoard();
        switch (v.getId()) {
            case R.id.tv_save:
                // An empty list means the entry fragment is on screen, so the save goes to the
                // fragment and its listener triggers the reload.
                if (workListLayout.getChildCount() == 0)
                    workFragment.saveResume();
                else if (isUpdateMode) {
                    finish();
                } else
                    showSaveResultDialog();
                break;
            case R.id.tv_cancel:
                if (isUpdateMode) {
                    // The skip is reported with no activity and no callback, so the reply is
                    // neither awaited nor read.
                    NetWorkRequest.request(null, "skip_resume_update&type=2", null, null);
                }
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_createWorkGoOnAdd:
                // Opens a blank editor, with an empty resumeWorkData, tagged with this screen as
                // the caller; request 257 triggers a reload on return.
                Intent intent = new Intent(this, ResumeWorkActivity.class);
                intent.putExtra("resumeWorkData", "");
                intent.putExtra("comeFromThatActivity", ResumeCreateWorkActivity.class.getSimpleName());
                startActivityForResult(intent, 257);
                break;
        }
    }
}
