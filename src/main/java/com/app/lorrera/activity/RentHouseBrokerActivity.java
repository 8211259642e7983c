/*
 * Real-name verification form: a name, an ID number and an uploaded ID photo URL, all sent to
 * "vali_rent_idcard". One request serves two uses, told apart by is_check. "1" loads the data on
 * file to fill the form, and "0" checks the input and submits it. On open, a stored rental status
 * of "-1" goes straight to the empty form. Otherwise the stored data is fetched if a token exists,
 * or LoginActivity opens with request code 257 and initData runs again on return. setLoadingState
 * shows the submit button and the form only in state 2.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.PictureEditorHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.VerificationTipDialog;
import com.basic.tools.glide.BasicPictureHandle;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;

/**
 * @describe: 实名认证页面
 **/
public class RentHouseBrokerActivity extends BaseActivity {

    /**
     * Its visibility tells confirmExit whether the form is showing.
     */
    private ScrollView scrollView;
    private EditText nameEdit;
    private EditText idNumberEdit;
    private ImageView identityImageView;
    private ImageView deleteImageView;

    /**
     * URL from an upload or from the server; empty means no photo, and submitting then stops at
     * the photo check.
     */
    private String identityImagePath = "";
    /**
     * Created on the first upload; every upload response is appended to it.
     */
    private JSONArray pictureArray = null;

    /**
     * Reused for each request and cleared first, so no earlier value carries over.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * With the form visible, leaving needs confirmation and Cancel keeps the user on the page;
     * otherwise the screen closes at once.
     */
    private void confirmExit() {
        if (scrollView.getVisibility() == View.VISIBLE) {
            final ConfirmDialog dialog = new ConfirmDialog(this, "您正在修改，是否直接退出");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    private void initData() {
        setTitleText("实名认证");
        setTitleBarRightText("提交");
        setTitleBarRightVisible(true);

        if ("-1".equals(UserPreferences.getRentalSourceStatus())) {
            showLoadingState(2);
            // No photo is loaded on this path, so the delete icon is hidden.
            deleteImageView.setVisibility(View.GONE);
        } else {
            showLoadingState(1);
            if (!TextUtils.isEmpty(UserPreferences.getTokens())) {
                // Sends whatever the fields hold, which on first open is empty text, with is_check
                // "1" to fetch the saved data.
                submitIdCard("1");
            } else {
                LoginActivity.launchForResult(this, 257);
            }
        }
    }

    private void initView() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();

        scrollView = (ScrollView) findViewSafely(R.id.scrollview);
        nameEdit = (EditText) findViewSafely(R.id.et_baseName);
        idNumberEdit = (EditText) findViewSafely(R.id.et_identityNumber);
        identityImageView = (ImageView) findClickableView(R.id.iv_identityCard, true);
        deleteImageView = (ImageView) findClickableView(R.id.iv_deleteIdentityCard, true);
        ((TextView) findClickableView(R.id.tv_identityExample, true)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * 提交认证
     */
    private void submitIdCard(final String checkType) {
        String username = nameEdit.getText().toString();
        String idNumber = idNumberEdit.getText().toString();

        // Only mode "0" validates input. The name must be 2 to 6 characters, so 1 or 7 is
        // rejected, and the ID number and photo must be present. The loading dialog is shown only
        // here, though the finally block dismisses it in both modes.
        if (checkType.equals("0")) { // 提交时校验输入
            if (TextUtils.isEmpty(username) || username.length() < 2 || username.length() > 6) {
                showMessageDialog("请输入2-6个字真实姓名");
                return;
            }

            if (TextUtils.isEmpty(idNumber)) {
                showMessageDialog("请输入身份证号");
                return;
            }

            if (TextUtils.isEmpty(identityImagePath)) {
                showMessageDialog("请上传手持身份证照");
                return;
            }
            showLoadingDialog("上传中...");
        }

        // Both modes send the same four fields.
        params.clear();
        params.put("is_check", checkType);
        params.put("idcard_src", identityImagePath);
        params.put("user_name", username);
        params.put("id_card", idNumber);

        NetWorkRequest.request(this, "vali_rent_idcard", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        // Mode "1" fills the form. Mode "0" updates the stored user info from
                        // rend_data, returns RESULT_OK and closes.
                        if (checkType.equals("1")) {
                            fillIdCardInfo(data);
                        } else {
                            ToastUtil.showToast("上传成功");
                            UserPreferences.updateUserInfo(data.optJSONObject("rend_data"));
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } else {
                        ToastUtil.showToast(json.optString("msg"));
                        // A failed load still shows the empty form, with the delete icon hidden,
                        // so the user can fill it in.
                        if (checkType.equals("1")) {
                            showLoadingState(2);
                            deleteImageView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // This also catches a successful answer with no data object. A failed load
                    // falls back to the empty form, while a failed submit only shows a toast.
                    e.printStackTrace();
                    if (checkType.equals("1")) {
                        ToastUtil.showToast("获取认证信息失败");
                        showLoadingState(2);
                        deleteImageView.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showToast("上传失败");
                    }
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 填充认证
     */
    private void fillIdCardInfo(JSONObject data) {
        // Missing keys give empty text. The photo is loaded only when a URL is present, with a
        // placeholder image; then the form is shown.
        nameEdit.setText(data.optString("user_name"));
        idNumberEdit.setText(data.optString("id_card"));
        identityImagePath = data.optString("idcard_src");
        UserPreferences.updateUserInfo(data.optJSONObject("rend_data"));
        if (!TextUtils.isEmpty(identityImagePath)) {
            ImageLoader.getInstance().loadImage(this, identityImagePath, identityImageView, R.mipmap.morenzhaopian);
        }
        showLoadingState(2);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        confirmExit();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        submitIdCard("0");
    }

    @Override
    public void setLoadingState(int state, String errorMsg) {
        super.setLoadingState(state, errorMsg);
        // State 2 shows both the submit button and the form, and any other state hides both, so
        // submitting is only possible while the form is visible.
        setTitleBarRightVisible(state == 2);
        scrollView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the login that initData opened: the form is set up again with the new token.
        if (requestCode == 257 && !TextUtils.isEmpty(UserPreferences.getTokens())) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_identityCard: // 添加身份证
                // An existing photo opens in the full-size viewer; to replace it the user must
                // delete it first.
                if (!TextUtils.isEmpty(identityImagePath)) {
                    LookAtTheBigPictureActivity.startSingle(this, identityImagePath, "");
                } else {
                    // Only a non-empty url in the upload result replaces the path and shows the
                    // delete icon. The response is appended to pictureArray either way. An
                    // unparseable response changes nothing.
                    PictureEditorHelper.openPictureEditor(this, new BasicPictureHandle.SingleResultCallback() {
                        @Override
                        public void onSingleResult(boolean success, String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (pictureArray == null) {
                                    pictureArray = new JSONArray();
                                }
                                String url = json.optString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    identityImagePath = url;
                                    deleteImageView.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().loadImage(RentHouseBrokerActivity.this, url, identityImageView, R.mipmap.morenzhaopian);
                                }
                                pictureArray.put(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;

            case R.id.iv_deleteIdentityCard:
                deleteImageView.setVisibility(View.GONE);
                // Resets the add image and clears the path, so a new photo is needed before
                // submitting.
                identityImageView.setImageResource(R.mipmap.tianjia);
                identityImagePath = "";
                break;

            case R.id.tv_identityExample:
                new VerificationTipDialog(this).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_de_ren_zheng);
        // Runs before initData, which uses deleteImageView and the form views through the loading
        // state.
        initView();
        initData();
    }

}
