/*
 * Edits one award entry of a resume and sends it to the server. onCreate builds the views, then
 * loadIntentData fills the form from a JSON extra and keeps its id, and the delete button shows
 * only when that id is non-empty. Saving checks the time, the name and the optional description in
 * that order, then posts them with the resume id. Deleting asks for confirmation first and then
 * posts the entry id. Both set RESULT_OK only when the reply's success flag is true, and leaving
 * by back always asks for confirmation first.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;
import com.google.android.material.appbar.AppBarLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获奖经历
 * */
public class ResumeWinActivity extends BaseActivity {

    private EditText winNameEdit, winContentEdit;
    private TextView timeView;
    private TextView deleteButton;
    /**
     * Empty means a new entry. fillWinForm sets it from "winning_id", and it is sent as both
     * winning_id and div_id on save and inside the delete action string.
     */
    private String winId = "";
    /**
     * Comes from an intent extra and is sent as annex_resume_id on save and delete. getStringExtra
     * gives null when the extra is absent.
     */
    private String resumeId = "";

    private void initViews() {
        initTitleBar();
        setTitleText("获奖经历");
        initStatusBar(R.color.white);
        setTitleBarRight(false, "");
        ((TextView) findViewById(R.id.tv_tip)).setText(Html.fromHtml("<font color='#f75a53'>提示: </font>补充说明可填写奖项级别、获奖次数或获奖人数比例等，如“国际级赛事”、“5次”、“全校5%”"));
        winNameEdit = (EditText) findViewById(R.id.et_winName);
        winContentEdit = (EditText) findViewById(R.id.et_winContent);
        timeView = findViewSafely(R.id.tv_winTime);
        deleteButton = (TextView) findClickableView(R.id.tv_cancel, true);
        deleteButton.setText("删  除");
        findClickableView(R.id.tv_save, true);
        findClickableView(R.id.rl_winTime, true);
        TextView titleName = findViewSafely(R.id.tv_titleName);
        AppBarLayout appBarLayout = findViewSafely(R.id.appBarLayout);
        // Runs on every offset change of the app bar, so the small title follows the scroll.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            updateTitleVisibility(titleName, appBarLayout1, verticalOffset);
        });
    }

    private void updateTitleVisibility(TextView titleName, AppBarLayout appBarLayout1, int verticalOffset) {
        // The offset is 0 when fully expanded and negative while collapsing, so negating it gives
        // pixels scrolled. Example: offset -120 and titleName bottom 100 gives 120 >= 95, so the
        // title shows; the 5 px margin shows it just before the large title leaves.
        int scrolled = -verticalOffset;
        boolean shouldShow = scrolled >= titleName.getBottom() - 5;
        setTitleVisible(shouldShow);
    }

    private void loadIntentData() {
        resumeId = getIntent().getStringExtra("intent_key_create_enclosure_resume_id");
        String winData = getIntent().getStringExtra("resumeWinData");
        fillWinForm(winData);
        // Must follow fillWinForm, because winId is only known after the JSON is read.
        deleteButton.setVisibility(TextUtils.isEmpty(winId) ? View.GONE : View.VISIBLE);
    }

    private void deleteWin() {
        // When this check fails, the method returns without a dialog or request.
        if (!UserPreferences.canRequest()) {
            return;
        }
        showLoadingDialog("删除中...");
        Map<String, String> params = new HashMap<>();
        params.put("annex_resume_id", resumeId);
        // The section and entry id go in the action string, and the resume id goes in the body.
        NetWorkRequest.request(this, "delete_resume&part=winning&div_id=" + winId, params, new StringCallback() {
            @Override
            public void onResult(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // getBoolean throws when "success" is missing or not a boolean, and the catch
                    // then reports failure.
                    if (jsonObject.getBoolean("success")) {
                        // The result is set before the dialog call, so the caller sees RESULT_OK
                        // when this screen closes.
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

    private void saveWin() {
        // The checks stop at the first failure and show its message without sending anything.
        String winTime = timeView.getText().toString();
        if (TextUtils.isEmpty(winTime)) {
            showMessageDialog("请选择获奖时间");
            return;
        }
        String winName = winNameEdit.getText().toString();
        if (TextUtils.isEmpty(winName)) {
            showMessageDialog("请输入奖项名称");
            return;
        }
        // Counts UTF-16 chars, so a 1-char or 31-char name is rejected.
        if (winName.length() < 2 || winName.length() > 30) {
            showMessageDialog("请输入2-30字的奖项名称");
            return;
        }
        String winContent = winContentEdit.getText().toString();
        // An empty description passes. A non-empty one must be 2 to 20 chars.
        if (!TextUtils.isEmpty(winContent) && (winContent.length() < 2 || winContent.length() > 20)) {
            showMessageDialog("请输入2-20字的奖项补充说明");
            return;
        }
        showLoadingDialog("保存中...");
        Map<String, String> param = new HashMap<>();
        param.put("part", "winning");
        param.put("winning_name", winName);
        // Appends a day to the shown time. If the field shows 2020-05, the server gets 2020-05-01.
        param.put("winning_time", winTime + "-01");
        param.put("winning_desc", winContent);
        // For a new entry both ids are sent as empty strings.
        param.put("winning_id", winId);
        param.put("div_id", winId);
        param.put("annex_resume_id", resumeId);
        NetWorkRequest.request(this, "save_resume", param, new StringCallback() {

            @Override
            public void onResult(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getBoolean("success")) {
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

    private void fillWinForm(String raw) {
        JSONObject jsonObject = null;
        try{
            // A null or empty extra leaves the form blank and winId empty. Malformed JSON throws,
            // is logged, and leaves every field unchanged.
            if (!TextUtils.isEmpty(raw)){
                jsonObject = new JSONObject(raw);
            }
            if (null == jsonObject) {
                return;
            }
            // optString gives "" for a missing key, so an entry without an id is treated as new.
            winId = jsonObject.optString("winning_id");
            timeView.setText(jsonObject.optString("short_time"));
            winNameEdit.setText(jsonObject.optString("winning_name"));
            winContentEdit.setText(jsonObject.optString("winning_desc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Sends the title bar back button through the same confirm dialog as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
        // The dialog appears on every back press, whether or not a field changed. Cancel keeps the
        // screen open, and confirm finishes it without setting a result.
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
        switch (view.getId()) {
            case R.id.rl_winTime:
                // Passes timeView to the picker. saveWin later reads its text as the award time.
                OptionPickerHelper.getInstance().showNumberPicker(this, timeView, 2, "2", "");
                break;
            case R.id.tv_save:
                saveWin();
                break;
            case R.id.tv_cancel:
                // Deletion runs only after the user confirms.
                ConfirmDialog confirmDialog = new ConfirmDialog(this,  "是否确定删除此信息", "确定", "取消");
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        deleteWin();
                    }
                });
                confirmDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_win);
        // initViews must run first, because loadIntentData writes into the fields and the delete
        // button it finds.
        initViews();
        loadIntentData();
    }
}
