/*
 * Shows the activity and attendee details returned for a scanned code and lets the user confirm
 * sign-in. onCreate binds the views. Then loadFromIntent passes the intent's apiname and id to
 * loadClassInfo, whose callback fills the views and stores attendId, activityId and signed. Those
 * three fields are the state shared with confirmSign, which the sure-sign button triggers: it
 * either reports an earlier sign-in at once or posts confirm_sign with the stored ids. Both paths
 * end in showResultDialog, whose two buttons lead to the home screen or to another scan.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basic.permission.PermissionUtils;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.CommonDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 页面功能：确认签到
 */
public class ClassScanActivity extends BaseActivity {
    /**
     * Filled by loadClassInfo and assigned in initViews, which onCreate runs before any request is
     * made.
     */
    private RoundedImageView classIcon;
    private TextView classTitle, peopleName, companyName, position, phoneNumber;
    private LinearLayout dataArea;

    /**
     * Both come from the loaded data and are sent back unchanged as attend_id and activity_id by
     * confirmSign.
     */
    private String attendId, activityId; // 报名id、活动id
    /**
     * True only when the loaded is_sgin value is exactly "1"; confirmSign skips the network call
     * while it is set.
     */
    private boolean signed; // 是否已签到

    /**
     * 签到，如果已经签到过，给出已签到弹窗提示
     */
    private void confirmSign() {
        if (signed) { // 已经签到，给出提示
            showResultDialog("账号已签到");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("attend_id", attendId);
            params.put("activity_id", activityId);
            this.showLoadingDialog(this, "正在签到...");
            // The request carries only the two ids read in loadClassInfo, and the loading dialog
            // shown just before is closed in the finally block whatever the outcome.
            NetWorkRequestUtils.request(this, "confirm_sign", params, new NetWorkRequestUtils.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject dataObject = new JSONObject(response);
                        // A response without success true shows its msg as a toast and leaves the
                        // screen as it is; a body that is not JSON falls to the catch and shows a
                        // generic failure toast.
                        if (dataObject.optBoolean("success")) {
                            showResultDialog("签到成功");
                        } else {
                            ToastUtils.showToast(dataObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                        ToastUtils.showToast("签到失败");
                    } finally {
                        dismissLoadingDialog();
                    }
                }

            });
        }
    }

    private void loadFromIntent() {
        // The intent must carry apiname and id; both are passed on as read, with no check for
        // empty values.
        HashMap<String, String> params = AppUtils.getIntentParams(this);
        String apiName = AppUtils.getValue(params, "apiname");
        String id = AppUtils.getValue(params, "id");
        this.loadClassInfo(apiName, id);
    }

    private void initViews() {
        initTitleBar("确认签到", "", true, false, "");
        initLoadingLayout();
        classIcon = (RoundedImageView) this.findView(R.id.iv_classIcon);
        classTitle = (TextView) this.findView(R.id.tv_classTitle);
        peopleName = (TextView) this.findView(R.id.tv_peopleName);
        companyName = (TextView) this.findView(R.id.tv_companyName);
        position = (TextView) this.findView(R.id.tv_position);
        phoneNumber = (TextView) this.findView(R.id.tv_phoneNumber);
        dataArea = (LinearLayout) this.findView(R.id.ll_dataArea);
        findClickableView(R.id.tv_sureSign, true);
    }


    private void loadClassInfo(String apiName, String id) {
        // State 1 is set on dataArea before the request; the callback moves it to 2 on success or
        // to 3 with a message on failure.
        setLoadingState(1, dataArea, "");
        // The id is appended to the api name as a query fragment rather than sent as a parameter,
        // so no params map is passed.
        NetWorkRequestUtils.request(this, apiName + "&id=" + id, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject dataObject = new JSONObject(response);
                    if (dataObject.optBoolean("success")) {
                        // optJSONObject returns null when data is missing. The catch below then
                        // ends the callback with the error state shown.
                        JSONObject data = dataObject.optJSONObject("data");
                        String imgUrl = data.optString("activity_img_url");
                        // An empty image URL falls back to the bundled default image; a non-empty
                        // one is loaded with that same image as placeholder.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            ImageLoader.getInstance().display(ClassScanActivity.this, imgUrl, classIcon,
                                    R.mipmap.enp_activity_default_img);
                        } else {
                            classIcon.setImageResource(R.mipmap.enp_activity_default_img);
                            classIcon.setTag("");
                        }
                        classTitle.setText(data.optString("activity_name"));
                        peopleName.setText(data.optString("user_name"));
                        companyName.setText(data.optString("company_name"));
                        phoneNumber.setText(data.optString("mobile_phone"));
                        position.setText(data.optString("station"));
                        // Stored for confirmSign; if these keys are missing, optString yields
                        // empty strings, which are sent as they are.
                        attendId = data.optString("attend_id");
                        activityId = data.optString("activity_id");
                        signed = "1".equals(data.optString("is_sgin"));
                        setLoadingState(2, dataArea, "");
                    } else {
                        setLoadingState(3, dataArea, dataObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    setLoadingState(3, dataArea, "加载失败");
                }
            }

        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.enp_activity_class_scan);
        this.initViews();
        // 根据扫码得到的参数加载活动信息
        this.loadFromIntent();
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * 签到结果
     */
    private void showResultDialog(String msg) {
        CommonDialog commonDialog = new CommonDialog(this, msg, 2);
        commonDialog.setButtonTexts("回到首页", "继续扫码");
        commonDialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                //回到首页
                Intent intent = new Intent(ClassScanActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and drops the activities above
                // it, and finish closes this one as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
                // The scanner opens only when all camera permissions are already granted;
                // otherwise a toast asks for them and this activity stays open.
                if (PermissionUtils.isAllPermissionsGranted(PermissionUtils.getCameraPermissions())) {
                    AppUtils.startActivity(ClassScanActivity.this, ErWeiMaScanActivity.class);
                    finish();
                } else {
                    ToastUtils.showToast("请开启摄像头权限");
                }
            }
        });
        commonDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_sureSign) { //确认签到
            confirmSign();
        }
    }
}
