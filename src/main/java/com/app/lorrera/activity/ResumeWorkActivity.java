/*
 * Hosts a ResumeWorkFragment that holds the work or internship form, while this activity supplies
 * the title bar and the save and delete buttons. Intent extras give the resume id, the raw JSON
 * entry and the name of the opening screen, and these are handed to the fragment when it is
 * created. Save and delete clicks are forwarded to the fragment's saveResume and
 * showDeleteConfirm. The delete button shows only when the raw entry has a non-empty work_id.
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

/**
* 工作/实习经历
* */
public class ResumeWorkActivity extends BaseActivity {

    private TextView deleteButton;
    private ResumeWorkFragment workFragment = null;
    private String resumeId = "";
    /**
     * Simple class name of the opening screen, passed to the fragment and compared below.
     */
    private String comeFromActivity;

    /**
     * Reuses a fragment already in the container, such as one restored after recreation, so no
     * second copy is added. A new one gets "" in place of a null entry. resumeId must already be
     * set.
     */
    private ResumeWorkFragment addWorkFragment(String raw, String comeFrom){
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_work) instanceof ResumeWorkFragment) {
            return (ResumeWorkFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_work);
        }
        final ResumeWorkFragment fragment = ResumeWorkFragment.newInstance(
                TextUtils.isEmpty(raw)? "" : raw,
                comeFrom, resumeId);
        // commit() is asynchronous, but the returned reference is kept, so onClick can call it
        // directly.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_work, fragment).commit();
        return fragment;
    }

    private void loadIntentData() {
        resumeId = getIntent().getStringExtra("intent_key_create_enclosure_resume_id");
        String raw = getIntent().getStringExtra("resumeWorkData");
        // A missing extra or invalid JSON leaves the delete button hidden, as set in initViews.
        if (!TextUtils.isEmpty(raw)) {
            try {
                JSONObject workObject = new JSONObject(raw);
                deleteButton.setVisibility(TextUtils.isEmpty(workObject.optString("work_id")) ? View.GONE : View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        comeFromActivity = getIntent().getStringExtra("comeFromThatActivity");
        workFragment = addWorkFragment(raw, comeFromActivity);
        // Compares against the class's simple name, the same form the caller is expected to put in
        // the extra.
        boolean fromCreateWork = TextUtils.equals(comeFromActivity, ResumeCreateWorkActivity.class.getSimpleName());
        // Reads a static field of JobDetailFragment, so the result depends on state shared with
        // that screen.
        boolean deliverAfterCreate = TextUtils.equals(JobDetailFragment.pendingAction, "1");
        // The title button appears only when both hold: this screen was opened from
        // ResumeCreateWorkActivity, and JobDetailFragment.pendingAction is "1".
        if (fromCreateWork && deliverAfterCreate) {
            setTitleBarRight(true, "创建简历后投递");
            getTitleBarRight().setTextColor(ContextCompat.getColor(this, R.color.resume_title_right_text_color));
            getTitleBarRight().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.resume_title_right_tips_text_size));
        }
    }

    private void initViews(){
        initTitleBar();
        setTitleText("工作/实习经历");
        // Hidden by default. loadIntentData may show it with the delivery label.
        setTitleBarRightVisible(false);
        initStatusBar(R.color.white);
        deleteButton = (TextView) findClickableView(R.id.tv_cancel, true);
        deleteButton.setText("删  除");
        findClickableView(R.id.tv_save, true);
        TextView titleName = findViewSafely(R.id.tv_titleName);
        AppBarLayout appBarLayout = findViewSafely(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            updateTitleVisibility(titleName, appBarLayout1, verticalOffset);
        });
        // Hidden until loadIntentData finds an existing entry id.
        deleteButton.setVisibility(View.GONE);
    }

    private void updateTitleVisibility(TextView titleName, AppBarLayout appBarLayout1, int verticalOffset) {
        int scrolled = -verticalOffset;
        // Same rule as the award screen: with the title bottom at 100 px, the title shows once 95
        // px have been scrolled.
        boolean shouldShow = scrolled >= titleName.getBottom() - 5;
        setTitleVisible(shouldShow);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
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
    public void onClick(View view) {
        super.onClick(view);
        // Closes the keyboard before the fragment validates or shows dialogs.
        hideKeyBoard();
        switch (view.getId()) {
            case R.id.tv_save:
                // workFragment is assigned in onCreate, so it is set before any click can arrive.
                workFragment.saveResume();
                break;
            case R.id.tv_cancel:// 要删除
                workFragment.showDeleteConfirm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_work);
        initViews();
        // Must follow initViews, because it changes the delete button and title bar those calls
        // set up.
        loadIntentData();
    }

}
