/*
 * Hosts the fragment that edits one education entry, while this activity supplies only the title
 * bar, the save and delete buttons and the exit confirmation. onCreate runs initView before
 * initData. initData reads the entry JSON, the resume id and the caller's class name from the
 * intent, shows delete only for an entry that has an edu_id, and attaches the fragment. Save and
 * delete clicks are forwarded to the fragment's save and confirmDelete.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.widget.ConfirmDialog;
import com.google.android.material.appbar.AppBarLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeEduActivity extends BaseActivity {
    private TextView deleteButton;
    /**
     * Assigned in initData; onClick relies on it being non-null.
     */
    private ResumeEduFragment eduFragment;
    private String comeFromActivity = "";
    private String resumeId = "";

    /**
     * Reuses a fragment already in the container, such as one restored after the activity is
     * recreated, so no duplicate is added. A reused fragment keeps its own arguments, and the data
     * passed here is then ignored. Null data becomes an empty string for a new entry.
     */
    private ResumeEduFragment addEduFragment(String eduData, String comeFromActivity) {
        if (TextUtils.isEmpty(eduData)) {  //添加
            eduData = "";
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_edu) instanceof ResumeEduFragment) {
            return (ResumeEduFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_edu);
        }
        ResumeEduFragment eduFragment = ResumeEduFragment.newInstance(eduData, comeFromActivity, resumeId);
        // commit is asynchronous, but the returned instance can be stored and called at once.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_edu, eduFragment).commit();
        return eduFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_edu);
        initView();
        initData();
    }

    private void initData() {
        // Must be read before addEduFragment, which passes resumeId into newInstance.
        resumeId = getIntent().getStringExtra("intent_key_create_enclosure_resume_id");

        String eduJson = getIntent().getStringExtra("resumeEduData");
        if (!TextUtils.isEmpty(eduJson)) {
            try {
                JSONObject object = new JSONObject(eduJson);
                String eduId = object.optString("edu_id");
                // A parse failure leaves the button hidden, as set at the end of initView.
                deleteButton.setVisibility(TextUtils.isEmpty(eduId) ? View.GONE : View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        comeFromActivity = getIntent().getStringExtra("comeFromThatActivity");

        eduFragment = addEduFragment(eduJson, comeFromActivity);

        // 从创建工作经历页进入且需创建简历后投递时，显示提示
        if (TextUtils.equals(comeFromActivity, ResumeCreateWorkActivity.class.getSimpleName())
                && TextUtils.equals(JobDetailFragment.pendingAction, "1")) {
            // Shown only when the caller is ResumeCreateWorkActivity and
            // JobDetailFragment.pendingAction equals "1".
            setTitleBarRight(true, "创建简历后投递");
            getTitleBarRight().setTextColor(ContextCompat.getColor(this, R.color.resume_title_right_text_color));
            getTitleBarRight().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.resume_title_right_tips_text_size));
        }
    }

    private void initView() {
        initTitleBar();
        setTitleBarRightVisible(false);
        setTitleText("教育经历");
        initStatusBar(R.color.white);
        deleteButton = (TextView) findClickableView(R.id.tv_cancel, true);
        deleteButton.setText("删  除");
        findClickableView(R.id.tv_save, true);

        /** 标题栏处理 */
        final TextView tvTitleName = (TextView) findViewSafely(R.id.tv_titleName);
        AppBarLayout appBarLayout = (AppBarLayout) findViewSafely(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> updateTitleVisibility(tvTitleName, layout, verticalOffset));

        // Hidden by default; initData reveals it for an existing entry.
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * 通过偏移量变化，处理标题栏标题的显示和隐藏
     *
     * @param toolbarTitleName 标题栏标题
     * @param layout           AppbarLayout
     * @param verticalOffset   偏移量
     */
    private void updateTitleVisibility(TextView toolbarTitleName, AppBarLayout layout, int verticalOffset) {
        // verticalOffset is 0 fully expanded and negative while collapsing. With a title bottom of
        // 60 px, the title shows at an offset of -55 or less.
        boolean isShow = -verticalOffset >= (toolbarTitleName.getBottom() - 5);
        setTitleVisible(isShow);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // 提示是否退出编辑
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "您正在修改，是否直接退出");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                finish();
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Deletion and its confirmation are left entirely to the fragment.
                eduFragment.confirmDelete();
                break;
            case R.id.tv_save:
                eduFragment.save();
                break;
        }
    }
}
