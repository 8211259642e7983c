/*
 * Edits one resume skill entry (name and level) and saves or deletes it on the server.
 * readIntentData fills the form from the "resumeSkillData" JSON and shows delete only when that
 * JSON supplied a skill id. saveSkill checks that the name is 2 to 20 characters and posts
 * "save_resume"; deleteSkill posts "delete_resume". Both set RESULT_OK and close through
 * dismissDialogWithResult on success. The level picker writes into levelText, and its view tag
 * becomes skillLevel. Back always asks for confirmation.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.widget.ConfirmDialog;
import com.google.android.material.appbar.AppBarLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑技能名称
 */
public class ResumeSkillActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 删除按钮
     */
    private TextView deleteText;
    /**
     * 技能名称
     */
    private EditText nameEdit;
    /**
     * 技能程度
     */
    private TextView levelText;
    /**
     * 技能id
     */
    private String skillId = "";
    /**
     * 技能等级
     */
    private String skillLevel = "01";
    /**
     * Shared by save and delete, and cleared before each request so no keys leak between them.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * 附件简历id
     */
    private String annexResumeId = "";

    /**
     * Relabels the bottom cancel view as delete and ties title visibility to app bar scrolling.
     */
    private void initViews() {
        initTitleBar();
        setTitleText("技能专长");
        setTitleBarRightVisible(false);
        initStatusBar(R.color.white);
        nameEdit = findViewById(R.id.et_skillName);
        levelText = (TextView) findViewSafely(R.id.tv_skillLevel);
        deleteText = (TextView) findClickableView(R.id.tv_cancel, true);
        deleteText.setText("删  除");
        findClickableView(R.id.tv_save, true);
        findClickableView(R.id.rl_skillLevel, true);

        TextView titleName = (TextView) findViewSafely(R.id.tv_titleName);
        AppBarLayout appbar = (AppBarLayout) findViewSafely(R.id.appBarLayout);

        appbar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            // The title shows once the bar has scrolled up past the name's bottom less 5 px. With
            // a bottom of 120, it shows when verticalOffset is -115 or lower.
            boolean isVisible = -verticalOffset >= titleName.getBottom() - 5;
            setTitleVisible(isVisible);
        });
    }

    /**
     * Empty and out-of-range names are rejected with a dialog before any request is sent.
     */
    private void saveSkill() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showMessageDialog("请输入技能名称!");
            return;
        }
        // The length is counted in chars: "ab" passes, while 1 or 21 characters are rejected.
        if (!(name.length() >= 2 && name.length() <= 20)) {
            showMessageDialog("请输入2-20个字符的技能名称");
            return;
        }
        showLoadingDialog("保存中...");
        params.clear();
        params.put("part", "skill");
        // The same id is sent as both "skill_id" and "div_id". It is empty for a new skill, and
        // "resume_id" is always empty.
        params.put("skill_id", skillId);
        params.put("div_id", skillId);
        params.put("resume_id", "");
        params.put("skill_name", nameEdit.getText().toString());
        params.put("skill_level", skillLevel);
        // The level is sent both as its code and as the text shown.
        params.put("skill_level_text", levelText.getText().toString());
        params.put("annex_resume_id", annexResumeId);
        NetWorkRequest.request(this, "save_resume", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // getBoolean throws when "success" is missing, which lands in the catch and
                    // reports failure.
                    if (json.getBoolean("success")) {
                        ResumeSkillActivity.this.setResult(RESULT_OK);
                        ResumeSkillActivity.this.dismissDialogWithResult("保存成功", true, true);
                    } else {
                        ResumeSkillActivity.this.dismissDialogWithResult("保存失败", false, false);
                    }
                } catch (JSONException e) {
                    ResumeSkillActivity.this.dismissDialogWithResult("保存失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Null or empty JSON leaves the defaults: skillId "" (delete stays hidden) and level "01".
     */
    private void fillSkillData(String skillJson) {
        JSONObject skill = null;
        try {
            if (!TextUtils.isEmpty(skillJson)) {
                skill = new JSONObject(skillJson);
            }
            if (skill == null) {
                return;
            }
            skillId = skill.optString("skill_id");
            nameEdit.setText(skill.optString("skill_name"));
            levelText.setText(skill.optString("skill_level_text"));
            // A blank "skill_level" falls back to "01", matching the field default.
            skillLevel = TextUtils.isEmpty(skill.optString("skill_level")) ? "01" : skill.getString("skill_level");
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
    public void onBackPressed() {
        hideKeyBoard();
        ConfirmDialog dialog = new ConfirmDialog(this, "您正在修改，是否直接退出");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                ResumeSkillActivity.this.finish();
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
        // The keyboard is hidden before any dialog or picker opens over the field.
        hideKeyBoard();
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            ConfirmDialog dialog = new ConfirmDialog(this, "是否确定删除此信息", "确定", "取消");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteSkill();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (id == R.id.tv_save) {
            saveSkill();
        } else if (id == R.id.rl_skillLevel) {
            // After the picker updates levelText, the callback reads the view's tag as the level
            // code, with "01" when the tag is blank.
            OptionPickerHelper.getInstance().showPickerWithCallback(this, levelText, "24",
                    "", new OptionPickerHelper.SimpleCallback() {
                        @Override
                        public void onSelected() {
                            skillLevel = TextUtils.isEmpty(CommonUtils.getViewTag(levelText)) ?
                                    "01" : CommonUtils.getViewTag(levelText);
                        }
                    });
        }
    }

    /**
     * Sends only the part, the skill id as "div_id" and the attachment resume id.
     */
    private void deleteSkill() {
        showLoadingDialog("删除中...");
        params.clear();
        params.put("part", "skill");
        params.put("div_id", skillId);
        params.put("annex_resume_id", annexResumeId);
        NetWorkRequest.request(this, "delete_resume", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        ResumeSkillActivity.this.setResult(RESULT_OK);
                        ResumeSkillActivity.this.dismissDialogWithResult("删除成功", true, true);
                    } else {
                        ResumeSkillActivity.this.dismissDialogWithResult("删除失败", false, false);
                    }
                } catch (JSONException e) {
                    ResumeSkillActivity.this.dismissDialogWithResult("删除失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * fillSkillData must run before the visibility line, because it sets skillId.
     */
    private void readIntentData() {
        annexResumeId = getIntent().getStringExtra("intent_key_create_enclosure_resume_id");
        String data = getIntent().getStringExtra("resumeSkillData");
        fillSkillData(data);
        deleteText.setVisibility(TextUtils.isEmpty(skillId) ? View.GONE : View.VISIBLE);
    }

    /**
     * initViews must run first because fillSkillData writes into the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_skill);
        initViews();
        readIntentData();
    }
}
