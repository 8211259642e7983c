/*
 * Lets the user write a resume self-appraisal of up to 300 characters, with a live character
 * counter and a panel of sample texts read from a raw JSON resource that can be shown, hidden and
 * cycled. onCreate runs initView before initData, because initData writes into the edit box and
 * counter that initView looks up. Saving posts the text as part "appraise" with the resume id
 * taken from the intent, and sets RESULT_OK on success. Every way of backing out asks for
 * confirmation first.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;
import com.basic.file.FileUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeEditAppraiseActivity extends BaseActivity implements TextWatcher {
    private TextView itemNameView, contentSizeView;
    private TextView exampleJobNameView, exampleContentView;
    private RelativeLayout exampleArea;
    private EditText workContentEdit;
    /**
     * Sample entries parsed from the raw resource; stays null if reading or parsing fails or the
     * resource is empty, and showNextExample then does nothing.
     */
    private JSONArray examples;
    //选择了哪一条事例
    private int exampleIndex = 0;
    /**
     * Replaced in initData by the intent extra, which is null when the extra is absent.
     */
    private String resumeId = "";

    /**
     * Pre-increments the index and then takes the modulo, so the first call shows entry 1, not
     * entry 0. With 3 samples, successive calls show 1, 2, 0, 1. The modulo keeps the ever-growing
     * index in range.
     */
    private void showNextExample() {
        if (examples != null && examples.length() > 0) {
            JSONObject object = examples.optJSONObject(++exampleIndex % examples.length());
            exampleContentView.setText(object.optString("job_content"));
            exampleJobNameView.setText(object.optString("name"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_edit_appraise);
        initView();
        initData();
    }

    /**
     * Reads the sample JSON, pre-fills any existing appraisal passed in the intent, and then shows
     * the first sample.
     */
    private void initData() {
        resumeId = getIntent().getStringExtra("intent_key_create_enclosure_resume_id");

        String content = null;
        // An IOException leaves content null, which skips the JSON parse below.
        try {
            content = FileUtils.readTextStream(getResources().openRawResource(R.raw.resume_appraise_content_exapmle));
        } catch (IOException e) {
            e.printStackTrace();
        }
        String appraise = getIntent().getStringExtra("resumeAppraiseData");
        if (!TextUtils.isEmpty(appraise)) {
            workContentEdit.setText(appraise);
            contentSizeView.setText(appraise.length() + "/300");
        }
        try {
            if (!TextUtils.isEmpty(content))
                examples = new JSONArray(content);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        // Only has an effect once examples parsed; it shows entry 1 as traced in showNextExample.
        showNextExample();
    }

    private void initView() {
        initTitleBar();
        setTitleText("个人优势");
        setTitleBarRightVisible(false);
        initStatusBar(R.color.white);

        findClickableView(R.id.tv_cancel, true).setVisibility(View.GONE);
        findClickableView(R.id.tv_save, true);

        itemNameView = findViewById(R.id.tv_itemName);
        contentSizeView = findViewById(R.id.tv_contentSize);
        // Initial counter for an empty box; initData overwrites it when text is pre-filled.
        contentSizeView.setText("0/300");
        exampleJobNameView = findViewById(R.id.tv_exampleJobName);
        exampleContentView = findViewById(R.id.tv_exampleContent);
        workContentEdit = findViewById(R.id.et_workJobContent);
        workContentEdit.addTextChangedListener(this);
        exampleArea = findViewById(R.id.rl_exampleArea);

        findViewById(R.id.tv_showExample).setOnClickListener(this);
        findViewById(R.id.tv_cleanEdit).setOnClickListener(this);
        findViewById(R.id.tv_changeExample).setOnClickListener(this);

        itemNameView.setVisibility(View.GONE);
        exampleArea.setVisibility(View.GONE);
        // Caps typed or pasted input at 300 characters, so the "/300" counter cannot pass its
        // limit; saveAppraise checks only the lower bound.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(300);
        workContentEdit.setFilters(filters);

        // The cast requires the edit box's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) workContentEdit.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.dimen_180dp);
        workContentEdit.setLayoutParams(layoutParams);
        workContentEdit.setHint("建议求职者挑选自己的2-3个能力，配合事例，加上自己的职业目标，分别用一两句话分点描述。");

        /** 标题栏处理 */
        final TextView tvTitleName = (TextView) findViewSafely(R.id.tv_titleName);
        AppBarLayout appBarLayout = (AppBarLayout) findViewSafely(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> updateTitleVisibility(tvTitleName, layout, verticalOffset));
    }

    /**
     * 通过偏移量变化，处理标题栏标题的显示和隐藏
     *
     * @param toolbarTitleName 标题栏标题
     * @param layout           AppbarLayout
     * @param verticalOffset   偏移量
     */
    private void updateTitleVisibility(TextView toolbarTitleName, AppBarLayout layout, int verticalOffset) {
        // verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses.
        // With a title bottom of 60 px, the title shows once the offset reaches -55 or less.
        boolean isShow = -verticalOffset >= (toolbarTitleName.getBottom() - 5);
        setTitleVisible(isShow);
    }

    private void saveAppraise() {
        String content = workContentEdit.getText().toString();
        // Below 10 characters the request is never sent; the 300 upper bound comes from the
        // LengthFilter.
        if (content.length() < 10) {
            showMessageDialog("请输入10-300个字");
            return;
        }
        showLoadingDialog("保存中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "appraise");
        params.put("content", content);
        params.put("annex_resume_id", resumeId);
        // A reply without a "success" key, or one that is not valid JSON, throws JSONException and
        // takes the failure path. So does a failed reply without "msg".
        NetWorkRequest.request(this, "save_resume", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean isSuccess = object.getBoolean("success");
                    if (isSuccess) {
                        // Set before the dialog is dismissed, so the calling screen receives
                        // RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        dismissDialogWithResult("保存成功", true, true);
                    } else {
                        ToastUtil.showToast(object.getString("msg"));
                        dismissDialogWithResult("保存失败", false, false);
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                    dismissDialogWithResult("保存失败", false, false);
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        // Routes the title-bar back button through the same confirmation as the system back key.
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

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
            case R.id.tv_save:
                saveAppraise();
                break;
            case R.id.tv_showExample:
                hideKeyBoard();
                // Toggles the sample panel; the keyboard is hidden first so the panel is not
                // covered.
                exampleArea.setVisibility((exampleArea.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
                break;
            case R.id.tv_cleanEdit:
                if (workContentEdit.getText() != null) {
                    // Clearing the box fires onTextChanged, which resets the counter to 0/300.
                    workContentEdit.setText("");
                }
                break;
            case R.id.tv_changeExample:
                showNextExample();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int currentLen = s.length();
        contentSizeView.setText(currentLen + "/300");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
