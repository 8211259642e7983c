/*
 * Lets the user report a rental listing by picking a report type from a grid, adding optional
 * details and a contact phone, and posting them to the server. onCreate builds the views first and
 * then loads the base request parameters from the Intent, so those parameters start every request.
 * The grid adapter reports the chosen type id through setReportType, and validateAndSubmit checks
 * that id and the phone number before submitReport adds the form fields and sends the request.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ReportTypeAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能：租房举报
 */
public class ZuFangJuBaoActivity extends BaseActivity implements View.OnClickListener, ReportTypeAdapter.OnReportTypeSelectListener {

    private EditText contentEdit;
    private EditText phoneEdit;
    /**
     * initData replaces this empty map with whatever CommonUtils.getIntentParams returns.
     */
    private HashMap<String, String> reportParams = new HashMap<>();
    private String reportType = "";
    /**
     * Labels and ids are kept in the same order, so the label at index 3 sits beside id "4".
     */
    private String[] reportTypeLabels = {"广告", "描述与实际不相符", "经纪人冒充个人", "虚假信息", "其他"};
    private String[] reportTypeIds = {"1", "2", "3", "4", "5"};

    private void initData() {
        reportParams = CommonUtils.getIntentParams(this);
        setTitleText("举报");
    }

    private void validateAndSubmit() {
        // The checks run in order and stop at the first failure. A missing type opens a dialog,
        // and an empty phone or one shorter than 11 characters after trimming shows a toast, so a
        // 10-character entry is rejected. The content field may be empty.
        if (TextUtils.isEmpty(reportType)) {
            new ConfirmDialog(this, "请选择举报的类型", true).show();
            return;
        }
        if ("".equals(phoneEdit.getText().toString().trim())) {
            ToastUtil.showToast("请留下你的联系电话");
            return;
        }
        if (phoneEdit.getText().toString().trim().length() < 11) {
            ToastUtil.showToast("电话号码格式有误");
            return;
        }
        submitReport();
    }

    @Override
    public void setReportType(String type) {
        // A repeat choice simply overwrites the previously chosen id.
        reportType = type;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    public void initViews() {
        initTitleBar();
        setTitleBarBackground(R.color.white);
        contentEdit = (EditText) findViewSafely(R.id.et_content);
        phoneEdit = (EditText) findViewSafely(R.id.et_phone);
        findClickableView(R.id.submit, true);
        // Pre-fills the stored phone number, which the user can still edit before submitting.
        phoneEdit.setText(UserPreferences.getPhone());
        GridView gridView = (GridView) findViewSafely(R.id.gridView);
        ReportTypeAdapter gridMenuAdapter = new ReportTypeAdapter(this, this);
        gridView.setAdapter(gridMenuAdapter);
        gridMenuAdapter.setData(reportTypeLabels, reportTypeIds);
    }

    public void submitReport() {
        showLoadingDialog("举报中....");
        // put overwrites existing entries, so these four keys win over any Intent parameter with
        // the same name.
        reportParams.put("is_report_rent", "1");
        reportParams.put("content", contentEdit.getText().toString().trim());
        reportParams.put("mobile", phoneEdit.getText().toString().trim());
        reportParams.put("report_type", reportType);
        NetWorkRequest.request(this, "report_company", reportParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply that is not JSON, or that lacks success or msg, throws and ends in
                    // the failure dialog. A false success keeps the screen open and shows the
                    // server's msg.
                    if (jsonObject.getBoolean("success")) {
                        dismissDialogWithResult("举报成功", true, true);
                    } else {
                        dismissLoadingDialog();
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    dismissDialogWithResult("举报失败", false, false);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.submit) {
            validateAndSubmit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zu_fang_report);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
