/*
 * Collects a report against an anonymous gossip post or one of its comments and sends it to the
 * server. initData reads the target from the intent params, and the "which" value picks the
 * request method for a comment or a post. The user picks one reason from checkboxes that act like
 * radio buttons, and its index is kept in selectedType. The user also types a reason text.
 * Submitting checks the text, then the reason, then builds the parameter map and posts it, and the
 * reply's success flag decides whether to close with a result or show the server message.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class GossipReportActivity extends BaseActivity {

    private String reportType;
    private EditText reportContent;

    /**
     * Indexed in step with checkBoxIds: initCheckBox fills only the first checkBoxIds.length
     * slots, and the tag on each box is its index here.
     */
    private CheckBox[] checkBoxes = new CheckBox[8];
    private int[] checkBoxIds = new int[]{
            R.id.checkBox01,
            R.id.checkBox02,
            R.id.checkBox03,
            R.id.checkBox04,
            R.id.checkBox05,
            R.id.checkBox06,
    };

    /**
     * Holds the intent params after initData, then is cleared and reused as the request body in
     * submitForm.
     */
    private HashMap<String, String> map = new HashMap<>();

    private String gossipId = "";
    private String commentId = "";
    private String requestMethod = "";
    /**
     * Index of the chosen reason checkbox; -1 means none yet, and checkAndSubmit refuses to send
     * in that case.
     */
    private int selectedType = -1;

    private void initData() {
        map = CommonUtils.getIntentParams(this);
        reportType = CommonUtils.getMapValue(map, "which");
        gossipId = CommonUtils.getMapValue(map, "gossip_id");
        commentId = CommonUtils.getMapValue(map, "comment_id");
        // Any other value leaves requestMethod empty.
        if (reportType.equals("comment")) {
            requestMethod = "gossip_comment_report";
        } else if (reportType.equals("gossip")) {
            requestMethod = "gossip_report";
        }
    }

    private void initViews() {
        initTitleBar();
        setTitleText("匿名八卦举报");

        reportContent = (EditText) findViewSafely(R.id.et_reportContent);
        final TextView maxInputView = (TextView) findViewSafely(R.id.tv_maxInput);
        findClickableView(R.id.submit, true);
        findClickableView(R.id.tv_clearInput, true);
        reportContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rewrites the counter after each edit, so with 12 characters typed the prefix is
                // followed by 12.
                LinkSpan.setClickableTextDefaultColor(maxInputView,
                        "最多输入300字/", String.valueOf(s.length()), "", null);
            }
        });
    }

    private void initCheckBox() {

        for (int i = 0; i < checkBoxIds.length; i++) {
            checkBoxes[i] = (CheckBox) findViewSafely(checkBoxIds[i]);
            checkBoxes[i].setTag(i);
            checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every box is unchecked and reset to the default drawable so at most one
                    // shows the selected icon. After that only the box that fired gets a drawable
                    // matching the state it reported, and a check records its tag as selectedType.
                    for (int j = 0; j < checkBoxIds.length; j++) {
                        checkBoxes[j].setChecked(false);
                        checkBoxes[j].setButtonDrawable(R.mipmap.jubaomorenyuan);
                    }

                    if (isChecked) {
                        buttonView.setButtonDrawable(R.mipmap.dianjixiaoguo);
                        selectedType = (int) buttonView.getTag();
                    } else {
                        buttonView.setButtonDrawable(R.mipmap.jubaomorenyuan);
                    }
                }
            });
        }
    }

    private void submitForm() {
        showLoadingDialog("举报中....");
        // The intent params are dropped here; gossipId and commentId were already copied out in
        // initData.
        map.clear();
        map.put("content", reportContent.getText().toString());
        map.put("gossip_id", gossipId);
        if (reportType.equals("comment")) {
            map.put("comment_id", commentId);
        }
        // The reason sent as title is the visible text of the selected checkbox, so selectedType
        // must be a filled index; checkAndSubmit ensures this by rejecting -1.
        map.put("title", checkBoxes[selectedType].getText().toString());
        NetWorkRequest.request(GossipReportActivity.this, requestMethod, map, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply that is missing or not JSON throws and lands in the catch, which
                    // closes with a failure result.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        dismissDialogWithResult("举报成功", true, true);
                    } else {
                        // On a reported failure the screen stays open so the user can try again.
                        dismissLoadingDialog();
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception ex) {
                    dismissDialogWithResult("举报失败", false, false);
                    ex.printStackTrace();
                }
            }
        });
    }

    private void checkAndSubmit() {
        if (selectedType == -1) {
            new ConfirmDialog(this, "请选择举报的类型", true).show();
        } else {
            submitForm();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                // Only empty text is rejected here; the reason choice is checked next in
                // checkAndSubmit.
                if ("".equals(reportContent.getText().toString())
                        || reportContent.getText().toString().length() < 1) {
                    ToastUtil.showToast("请输入1-200字的举报原因");
                } else {
                    checkAndSubmit();
                }
                break;
            case R.id.tv_clearInput:
                reportContent.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first because all three init steps look up views in the
        // inflated layout.
        setContentView(R.layout.activity_gossip_report);
        initViews();
        initData();
        initCheckBox();
    }

}
