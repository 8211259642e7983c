/*
 * Lets the user create, edit or delete one language entry of a resume and send it to the server.
 * onCreate wires the views and click targets, then fills the form from the JSON extra. The chosen
 * language code and skill level are kept in fields rather than read back from the views. Tapping
 * the language row opens a single-select list under request code 257, and its answer arrives in
 * onActivityResult; the level row uses an in-place picker that stores its code as the view's tag.
 * Save and delete reuse one params map and report success through setResult(RESULT_OK).
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.ConfirmDialog;
import com.google.android.material.appbar.AppBarLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语言能力编辑页
 */
public class ResumeLanguageActivity extends BaseActivity {

    private TextView viewLanguageName, viewLanguageLevel, cancelTxt;
    private EditText editText;
    /**
     * Server id of the entry being edited. It is empty for a new entry, which hides the delete
     * button, and on save it is sent as both div_id and work_id.
     */
    private String divId = "";
    private String resumeId = "";
    /**
     * Sent as language_type; replaced by the "code" extra returned from the language list.
     */
    private String languageType = "01"; //语种类型：01英语 02日语 03韩语 04德语 05法语 06俄语 07西班牙语 08葡萄牙语 09意大利语 10阿拉伯语 11普通话  12其他语种 13粤语
    /**
     * Stays "01" until the intent JSON supplies a value or the level picker reports a choice.
     */
    private String skillLevel = "01";  //掌握程度
    /**
     * Shared by save, delete and the language-list launch, so each of them clears it first;
     * otherwise keys left from one request would be sent with the next.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Forwarded unchanged on save and delete; it is null when the intent lacks the extra.
     */
    private String annexResumeId = "";//附件投递渠道--生成新简历的ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resume_language);

        // initViews must run before loadIntentData, because filling from JSON writes into the
        // views it looks up.
        initViews();

        loadIntentData();
    }

    private void initViews() {

        initTitleBar();
        setTitleText("语言能力");
        setTitleVisible(false);

        initStatusBar(R.color.white);

        editText = findViewById(R.id.et_languageCertificate);

        viewLanguageName = (TextView) findViewSafely(R.id.tv_languageName);
        viewLanguageLevel = (TextView) findViewSafely(R.id.tv_languageLevel);

        cancelTxt = (TextView) findClickableView(R.id.tv_cancel, true);
        cancelTxt.setText("删  除");
        findClickableView(R.id.tv_save, true);
        findClickableView(R.id.rl_languageName, true);
        findClickableView(R.id.rl_languageLevel, true);

        TextView titleName = (TextView) findViewSafely(R.id.tv_titleName);
        AppBarLayout appBarLayout = (AppBarLayout) findViewSafely(R.id.appBarLayout);
        // verticalOffset is zero when the bar is fully expanded and grows negative as it
        // collapses, so negating it gives the scrolled distance. The right-hand title shows once
        // that distance reaches 5 px above the bottom of the large title; for a title bottom of
        // 120 it appears at 115 px scrolled.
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
        fillFromJson(getIntent().getStringExtra("ResumeLanguageData"));
        // Delete applies only to an entry that already exists on the server, so the button shows
        // only when the JSON supplied a language_id.
        cancelTxt.setVisibility(TextUtils.isEmpty(divId) ? View.GONE : View.VISIBLE);
    }

    /**
     * 保存数据
     */
    private void saveLanguage() {
        String languageName = viewLanguageName.getText().toString();
        // Only the language is required; the level and certificate text may be sent empty.
        if (TextUtils.isEmpty(languageName)) {
            showMessageDialog("请选择语种!");
            return;
        }
        showLoadingDialog("保存中...");
        params.clear();
        params.put("part", "language");
        // The same id goes into div_id and work_id, and the certificate text into both
        // certificates and language_certs, together with each code and its display text.
        params.put("div_id", divId);
        params.put("work_id", divId);
        params.put("resume_id", resumeId);
        params.put("language_type", languageType);
        params.put("skill_level", skillLevel);
        params.put("certificates", editText.getText().toString());
        params.put("skill_level_text", viewLanguageLevel.getText().toString());
        params.put("language_type_text", languageName);//中文，显示
        params.put("language_certs", editText.getText().toString());
        params.put("annex_resume_id", annexResumeId);

        NetWorkRequest.request(ResumeLanguageActivity.this, "save_resume", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // which lands in the catch below and is shown as a failed save.
                    if (object.getBoolean("success")) {
                        // The result is set before the dialog is dismissed, so the calling screen
                        // sees RESULT_OK and can reload its list.
                        setResult(RESULT_OK);
                        dismissDialogWithResult("保存成功", true, true);
                    } else {
                        dismissDialogWithResult("保存失败", false, false);
                        ToastUtil.showToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    dismissDialogWithResult("保存失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 删除列表项
     */
    private void deleteLanguage() {
        showLoadingDialog("删除中...");
        // Delete sends only the part, the entry id and the attachment resume id.
        params.clear();
        params.put("part", "language");
        params.put("div_id", divId);
        params.put("annex_resume_id", annexResumeId);//附件投递渠道--生成新简历的ID

        NetWorkRequest.request(this, "delete_resume", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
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
    private void fillFromJson(String languageJson) {
        JSONObject languageObj = null;
        try {
            // A null or empty string leaves languageObj null and returns with the defaults in
            // place; malformed JSON is caught below. optString gives an empty string for absent
            // keys, so an incomplete object blanks the matching fields instead of failing.
            if (!TextUtils.isEmpty(languageJson)) languageObj = new JSONObject(languageJson);
            if (languageObj == null) return;
            divId = languageObj.optString("language_id");
            viewLanguageName.setText(languageObj.optString("language_type_text"));
            languageType = languageObj.optString("language_type");
            resumeId = languageObj.optString("resume_id");
            skillLevel = languageObj.optString("skill_level");
            viewLanguageLevel.setText(languageObj.optString("skill_level_text"));
            editText.setText(languageObj.optString("certificates"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        // Routes the title-bar back button through the same exit confirmation as the hardware back
        // key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Exit is confirmed whether or not anything was changed. finish runs only on confirm, and
        // cancel leaves the screen open.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 257 matches the language-list launch in onClick. The returned name fills
        // the view, and the code becomes the language_type sent on save.
        if (requestCode == 257 && resultCode == RESULT_OK && data != null) {
            try {
                String languageName = data.getStringExtra("name");
                viewLanguageName.setText(languageName);
                languageType = data.getStringExtra("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Closes the soft keyboard before any dialog or picker opens, so it does not cover them.
        hideKeyBoard();
        switch (view.getId()) {
            case R.id.tv_cancel:
                ConfirmDialog dialog = new ConfirmDialog(this, "是否确定删除此信息", "确定", "取消");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteLanguage();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                break;
            case R.id.tv_save:
                saveLanguage();
                break;
            case R.id.rl_languageName:
                params.clear();
                params.put("titleName", "语言能力");
                params.put("parentcode","");
                // List handed to the selection screen; the entry the user picks comes back through
                // its "code" and "name" extras.
                params.put("selectData", "[{'code':'01','name':'英语'},{'code':'02','name':'日语'},{'code':'03','name':'韩语'},{'code':'04','name':'德语'}," +
                        "{'code':'05','name':'法语'},{'code':'06','name':'俄语'},{'code':'07','name':'西班牙语'},{'code':'08','name':'葡萄牙语'}," +
                        "{'code':'09','name':'意大利语'},{'code':10,'name':'阿拉伯语'},{'code':11,'name':'普通话'}," +
                        "{'code':12,'name':'其他语种'},{'code':13,'name':'粤语'}]");
                params.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivityForResult(this, CommonCodeMultiSelectActivity.class, params, 257);
                break;
            case R.id.rl_languageLevel:
                OptionPickerHelper.getInstance().showPickerWithCallback(ResumeLanguageActivity.this, viewLanguageLevel, "24", "", new OptionPickerHelper.SimpleCallback() {
                    @Override
                    public void onSelected() {
                        // The picker stores the chosen code as the view's tag; an empty tag falls
                        // back to "01".
                        skillLevel = TextUtils.isEmpty(CommonUtils.getViewTag(viewLanguageLevel)) ? "01" : CommonUtils.getViewTag(viewLanguageLevel);
                    }
                });
        }
    }
}
