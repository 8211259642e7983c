/*
 * Edits or creates one certificate entry of an attached resume: its name and the month it was
 * obtained. onCreate fills the form from the JSON in the resumeCertificateData extra and takes the
 * resume id from the intent. Save checks the form, and delete asks for confirmation first. Both go
 * through send, which adds the resume id, posts the request and sets RESULT_OK only when the
 * server answers with success true. certificateId is the state they share: when it is empty the
 * entry is new, so the delete button stays hidden and an empty id is sent on save.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证书（简历编辑的证书栏：名称、获得时间）
 * */
public class ResumeCertificateActivity extends BaseActivity {

    private EditText nameEdit;
    private TextView timeView;
    /**
     * Stays empty until an existing entry is loaded. It is sent as both certificate_id and div_id
     * on save, and it is appended to the delete call's api name.
     */
    private String certificateId = "";
    private String resumeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_certificate);
        initTitleBar();
        setTitleText("证书");
        initStatusBar(R.color.white);
        setTitleBarRight(false, "");
        nameEdit = (EditText) findViewById(R.id.et_certificateName);
        timeView = findViewSafely(R.id.tv_certificateTime);
        TextView deleteButton = (TextView) findClickableView(R.id.tv_cancel, true);
        deleteButton.setText("删  除");
        findClickableView(R.id.tv_save, true);
        findClickableView(R.id.rl_certificateTime, true);
        resumeId = getIntent().getStringExtra("intent_key_create_enclosure_resume_id");
        String raw = getIntent().getStringExtra("resumeCertificateData");
        try {
            if (!TextUtils.isEmpty(raw)) {
                JSONObject item = new JSONObject(raw);
                certificateId = item.optString("certificate_id");
                String gainTime = item.optString("gain_time");
                // The picker works in year and month, so a yyyy-MM-dd value is cut to its first
                // seven characters, yyyy-MM. A value of seven characters or fewer is shown
                // unchanged.
                timeView.setText(gainTime.length() > 7 ? gainTime.substring(0, 7) : gainTime);
                nameEdit.setText(item.optString("certificate_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only an entry that arrived with an id can be deleted. A new entry, or one whose JSON
        // lacks certificate_id (optString then gives an empty string), hides the button.
        deleteButton.setVisibility(TextUtils.isEmpty(certificateId) ? View.GONE : View.VISIBLE);
    }

    /**
     * doneText needs at least two characters, because its first two are reused as the loading
     * text: 保存成功 shows 保存中... . The caller's map is changed in place by adding annex_resume_id. A
     * reply that is not JSON, or that has no boolean success, is handled as a failure.
     */
    private void send(String apiName, Map<String, String> params, String doneText, String failText) {
        showLoadingDialog(doneText.substring(0, 2) + "中...");
        params.put("annex_resume_id", resumeId);
        NetWorkRequest.request(this, apiName, params, content -> {
            try {
                if (new JSONObject(content).getBoolean("success")) {
                    // Only a reply with success true sets RESULT_OK for the screen that started
                    // this one. This holds for saves and deletes alike.
                    setResult(RESULT_OK);
                    dismissDialogWithResult(doneText, true, true);
                } else {
                    dismissDialogWithResult(failText, false, false);
                }
            } catch (JSONException e) {
                dismissDialogWithResult(failText, false, false);
            }
        });
    }

    private void saveCertificate() {
        String time = timeView.getText().toString();
        // The time is checked first, so a missing time is reported even when the name is also
        // invalid.
        if (TextUtils.isEmpty(time)) {
            showMessageDialog("请选择获得时间");
            return;
        }
        String name = nameEdit.getText().toString().trim();
        // The name is trimmed before its length is checked, so " ab " passes as two characters. An
        // empty name gets its own prompt, and any other length outside 2 to 30 gets the range
        // prompt.
        if (name.length() < 2 || name.length() > 30) {
            showMessageDialog(TextUtils.isEmpty(name) ? "请输入证书名称" : "请输入2-30字的证书名称");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("part", "certificate");
        param.put("certificate_name", name);
        // The form holds only year and month, so the day is fixed to the first: yyyy-MM is sent as
        // yyyy-MM-01.
        param.put("gain_time", time + "-01");
        param.put("certificate_id", certificateId);
        param.put("div_id", certificateId);
        send("save_resume", param, "保存成功", "保存失败");
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Every back press asks before leaving, whether or not anything was changed. Only
        // confirming finishes the screen; cancelling keeps it open.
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
        switch (view.getId()) {
            case R.id.rl_certificateTime:
                // timeView is handed to the picker helper, and saveCertificate later reads
                // whatever text that view holds.
                OptionPickerHelper.getInstance().showNumberPicker(this, timeView, 2, "2", "");
                break;
            case R.id.tv_save:
                saveCertificate();
                break;
            case R.id.tv_cancel:
                ConfirmDialog confirmDialog = new ConfirmDialog(this, "是否确定删除此信息", "确定", "取消");
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // The part and the id travel inside the api name itself. The params map is
                        // therefore empty apart from the annex_resume_id that send adds.
                        send("delete_resume&part=certificate&div_id=" + certificateId, new HashMap<>(), "删除成功", "删除失败");
                    }
                });
                confirmDialog.show();
                break;
        }
    }
}
