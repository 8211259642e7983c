/*
 * Runs the system settings screen: update check, clearing the image cache, WeChat notification
 * binding, logout, and links to other settings pages. WeChat state lives in the status TextView:
 * each successful "get_person_weixin" response sets its label (bound or unbound) and stores the
 * bind path in its tag, and the click handler chooses its action from both. The static
 * weChatUnbindPending flag is set when the user leaves to bind. onResume then re-queries the
 * status until the server reports it bound. Only then does it clear the flag and show a success
 * message.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.VersionChecker;
import com.app.lorrera.widget.AppUpdateDialog;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONObject;

public class SystemSettingActivity extends BaseActivity {

    /**
     * Stops overlapping status requests. It is set before the request and reset in the callback's
     * finally block, so a failed parse does not leave it stuck.
     */
    private boolean loadingWeChatStatus = false;

    // Set when the user leaves to bind WeChat; checked again in onResume
    public static boolean weChatUnbindPending;
    private RelativeLayout checkUpdateLayout;
    private TextView updateRedDot;
    private TextView cacheSize;
    private TextView weChatStatusText;

    private void onWeChatStatusClick() {
        // The tag holds the bind path from the last successful status load. If it is empty, no
        // status has arrived yet, so the click only reloads the status.
        final String unbindPath = CommonUtils.getViewTag(weChatStatusText);
        if (TextUtils.isEmpty(unbindPath)) {
            loadWeChatStatus();
            return;
        }
        // The action depends on the label text. A label that matches neither string does nothing.
        if (weChatStatusText.getText().toString().equals("去绑定")) {
            weChatUnbindPending = true;
            CommonUtils.startActivity(this, WeChatPublicServiceActivity.class, "url", unbindPath);
            return;
        }
        if (weChatStatusText.getText().toString().equals("取消绑定")) {
            ConfirmDialog confirmDialog = new ConfirmDialog(SystemSettingActivity.this, "取消微信通知后，将错过部分重要信息和面试通知");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    showLoadingDialog("取消中...");
                    // On success only the label changes. The tag keeps the bind path, so the next
                    // click opens the bind page with it.
                    NetWorkRequest.request(SystemSettingActivity.this, "unbind_person_weixin", null, new StringCallback() {
                        @Override
                        public void onResult(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optBoolean("success")) {
                                    ToastUtil.showToast("取消绑定成功");
                                    weChatStatusText.setText("去绑定");
                                }
                            } catch (Exception e2) {
                                LogUtils.logError(e2.getLocalizedMessage());
                            } finally {
                                // The dialog is dismissed whatever the response, including on
                                // parse errors.
                                dismissLoadingDialog();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show();
        }
    }

    private void checkUpdate() {
        // The row stays disabled and the red dot hidden until the callback answers. This blocks
        // repeat checks; the callback re-enables the row and shows the dot only if a new version
        // exists.
        checkUpdateLayout.setEnabled(false);
        updateRedDot.setVisibility(View.GONE);
        VersionChecker.checkUpdate(SystemSettingActivity.this, new VersionChecker.UpdateCallback() {
            @Override
            public void onResult(boolean hasNewVersion) {
                if (!hasNewVersion) {
                    ToastUtil.showToast("未发现新版本,当前已是最新版本!");
                }
                updateRedDot.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
                checkUpdateLayout.setEnabled(true);
            }
        });
    }

    private void refreshWeChatStatusOnResume() {
        // Queries the server only after the user has gone to the bind page.
        if (!weChatUnbindPending) {
            return;
        }
        NetWorkRequest.request(SystemSettingActivity.this, "get_person_weixin", null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String unbindPath = data.optString("weixin_bind_path");
                        final boolean isBound = data.optBoolean("status");
                        // The label and tag are refreshed on every successful response, even while
                        // the status is still unbound.
                        weChatStatusText.setText(isBound ? "取消绑定" : "去绑定");
                        weChatStatusText.setTag(unbindPath);
                        // The flag is cleared only once the status is bound. Until then it stays
                        // set, so each later resume queries again.
                        if (data.optBoolean("status")) {
                            weChatUnbindPending = false;
                            showMessageDialog("微信服务开启成功\n你已成功开通微信通知服务，重要的事儿我们都会在微信通知你");
                        }
                    }
                } catch (Exception e2) {
                    LogUtils.logError(e2.getLocalizedMessage());
                }
            }
        });
    }

    private void clearCache() {
        showLoadingDialog("正在清理缓存");
        // Deletion and re-measuring run on a worker thread. The label update is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imagePath = AppPaths.imageDir;
                FileUtils.deletePath(imagePath);
                // The size is measured again after deletion rather than assumed to be zero. The
                // done toast appears only if the formatted size is exactly "0B", but the label
                // shows the new size either way.
                final String sizeStr = FileUtils.formatSize(FileUtils.getSize(imagePath));
                dismissLoadingDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0B".equals(sizeStr)) {
                            ToastUtil.showToast("清除完成");
                        }
                        cacheSize.setText(sizeStr);
                    }
                });
            }
        }).start();
    }

    private void loadWeChatStatus() {
        if (loadingWeChatStatus) {
            return;
        }
        loadingWeChatStatus = true;
        // Fills the label and bind-path tag that onWeChatStatusClick reads.
        NetWorkRequest.request(SystemSettingActivity.this, "get_person_weixin", null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String unbindPath = data.optString("weixin_bind_path");
                        final boolean isBound = data.optBoolean("status");
                        weChatStatusText.setText(isBound ? "取消绑定" : "去绑定");
                        weChatStatusText.setTag(unbindPath);
                    }
                } catch (Exception e2) {
                    LogUtils.logError(e2.getLocalizedMessage());
                } finally {
                    loadingWeChatStatus = false;
                }
            }
        });
    }

    private void initData() {
        loadWeChatStatus();
        String imagePath = AppPaths.imageDir;
        // The formatted size shown here is later compared to "0B" in onClick to decide whether
        // there is anything to clear.
        cacheSize.setText(FileUtils.formatSize(FileUtils.getSize(imagePath)));
    }

    private void initViews() {
        initTitleBar();
        checkUpdateLayout = (RelativeLayout) findClickableView(R.id.rl_checkUpdate, true);
        updateRedDot = (TextView) findViewSafely(R.id.tv_updateRedHot);
        cacheSize = (TextView) findViewSafely(R.id.tv_cacheNumber);
        weChatStatusText = (TextView) findViewSafely(R.id.tv_bindWeChatStatus);
        findClickableView(R.id.tv_modifyPassword, true);
        findClickableView(R.id.tv_pushSetting, true);
        findClickableView(R.id.tv_aboutOur, true);
        findClickableView(R.id.btn_exitLogin, true);
        findClickableView(R.id.rl_clearCache, true);
        findClickableView(R.id.rl_setWeChatStatus, true);
        findClickableView(R.id.tv_privacyPolicy, true);
        // The red dot starts from MainActivity.updateState; checkUpdate later sets it from the real
        // result.
        updateRedDot.setVisibility(MainActivity.updateState == 1 ? View.VISIBLE : View.GONE);
        setTitleText("系统设置");
    }

    private void logout() {
        // User data is cleared before the login screen opens. MainActivity is finished through its
        // static instance, if one exists.
        CommonUtils.clearUserData();
        ToastUtil.showToast("退出成功!");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("comeFromThatActivity", SystemSettingActivity.class.getSimpleName());
        LoginActivity.launchWithCallback(this, intent, 0, true, null);
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);
        initViews();
        initData();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code used below when opening the unknown-app-sources settings. On
        // return, installUpdate runs whatever resultCode the settings screen gives.
        if (requestCode == 257) {
            AppUpdateDialog.installUpdate(SystemSettingActivity.this);
        }
    }

    @Override
    public void onClick(View view) {
        // Each id gets its own action. After the switch, every click is still passed to the base
        // class.
        switch (view.getId()) {
            case R.id.btn_exitLogin: {
                logout();
                break;
            }
            case R.id.rl_checkUpdate: {
                checkUpdate();
                break;
            }
            case R.id.rl_clearCache: {
                // The displayed cache size text is used as the emptiness test. Clearing starts
                // only when the label is not "0B".
                if ("0B".equals(cacheSize.getText().toString())) {
                    ToastUtil.showToast("暂无缓存");
                } else {
                    clearCache();
                }
                break;
            }
            case R.id.rl_setWeChatStatus: {
                onWeChatStatusClick();
                break;
            }
            case R.id.tv_aboutOur: {
                CommonUtils.startActivity(SystemSettingActivity.this, AboutOurActivity.class);
                break;
            }
            case R.id.tv_modifyPassword: {
                CommonUtils.startActivity(SystemSettingActivity.this, ModifyPasswordActivity.class);
                break;
            }
            case R.id.tv_privacyPolicy: {
                Intent intent = new Intent(this, X5WebView.class);
                // The privacy page URL is the API base URL plus the path "privacy_agreement",
                // shown in the X5WebView screen.
                String url = ApiUrls.buildBaseUrl() + "privacy_agreement";
                intent.putExtra("url", url);
                intent.putExtra("show_top", "1");
                intent.putExtra("comeFromThatActivity", LoginActivity.class.getSimpleName());
                startActivity(intent);
                break;
            }
            case R.id.tv_pushSetting: {
                CommonUtils.startActivity(SystemSettingActivity.this, PushSettingActivity.class);
                break;
            }
        }
        super.onClick(view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 2321, an empty result or a denied first permission opens the
        // unknown-app-sources settings for result 257, which leads back to onActivityResult. A
        // grant installs the APK at once.
        if (requestCode == 2321) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //没有权限，申请未知应用来源权限
                final Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) : null;
                startActivityForResult(intent, 257);
            } else {
                //有权限，直接安装应用
                AppUpdateDialog.installApk(SystemSettingActivity.this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from the WeChat bind page. It
        // does nothing unless the pending flag is set.
        refreshWeChatStatusOnResume();
    }
}
