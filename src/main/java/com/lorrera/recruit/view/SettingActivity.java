/*
 * Settings screen that binds clickable rows for logout, update check, about, cache clearing, user
 * agreement, privacy policy and the chat block list, and shows the image cache size and the app
 * version. Logout removes WebView session cookies, resets the stored login state and starts the
 * login flow. The update check disables its row until the version request finishes, then either
 * passes the server's data to the update dialog or reports that there is no new version.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.FileCacheUtils;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.LoginStarter;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UpdateDialogUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.widget.AppProtocolDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field so the check-version callback can re-enable the row once the request ends.
     */
    RelativeLayout checkUpdateLayout;
    private TextView cacheSizeTv;
    /**
     * Static, so its value is shared by all instances. The user agreement row does nothing while
     * it is empty.
     */
    public static String protocolContent = "";

    private void initViews() {
        initTitleBar("设置", "", true, true, "#ffffff");
        checkUpdateLayout = (RelativeLayout) findClickableView(R.id.rl_check_update, true);
        cacheSizeTv = (TextView) findView(R.id.tv_cacheNumber);

        findClickableView(R.id.btn_login_out, true);
        findClickableView(R.id.rl_about, true);
        findClickableView(R.id.rl_clearCache, true);
        findClickableView(R.id.rl_userProtocol, true);
        findClickableView(R.id.rl_privacyPolicy, true);
        findClickableView(R.id.rl_chatBlack, true);
        // The size shown is for FilePaths.imageDir, the same directory the clear-cache row
        // empties.
        cacheSizeTv.setText(FileCacheUtils.getCacheSize(FilePaths.imageDir));
        TextView tv_version = ((TextView) findView(R.id.tv_version));
        tv_version.setText("当前版本" + AppUtils.getVersionName());
    }

    private void initData(){

    }



    private void logout() {
        //清除会话Cookie
        CookieSyncManager.createInstance(this);  //Create a singleton CookieSyncManager within a context
        CookieSyncManager.getInstance().startSync(); // sync any in-RAM cookies to persistent store
        CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
        cookieManager.removeSessionCookie();// Removes all session cookies, which are cookies without an expiration date
        //重置登录状态，跳转登录
        AppPrefs.logout();
        LoginStarter.launchLogin(this, true);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
    /**
     * Also touches this screen's checkUpdateLayout, so it needs an instance whose views are bound.
     * A false success flag and a JSON error both show the same "no new version" toast, and every
     * outcome re-enables the row in finally. A success sets UrlConfig.updateChecked before passing
     * the "data" object and the flag "1" to UpdateDialogUtils.
     */
    public void checkUpdate(Activity activity) {

        NetWorkRequestUtils.request(activity, "check_version", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject clientObj = new JSONObject(response);
                    if (clientObj.getBoolean("success")) {
                        UrlConfig.updateChecked = true;
                        UpdateDialogUtils.handleVersionInfo(clientObj.getJSONObject("data"), activity, "1");
                    } else {
                        ToastUtils.showToast("未发现新版本，当前是最新版本");
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast("未发现新版本，当前是最新版本");
                    e.printStackTrace();
                } finally {
                    checkUpdateLayout.setEnabled(true);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.btn_login_out) {
            logout();
        } else if (clickId == R.id.rl_check_update) {
            // Disabled before the request, so repeated taps cannot start overlapping checks;
            // checkUpdate re-enables it when the response arrives.
            checkUpdateLayout.setEnabled(false);
            checkUpdate(SettingActivity.this);
        } else if (clickId == R.id.rl_about) {
            AppUtils.startActivity(this, AboutActivity.class);
        } else if (clickId == R.id.rl_clearCache) {
            // After clearing, the size is read again so the label shows what is left in the
            // directory.
            String imageDir = FilePaths.imageDir;
            FileCacheUtils.clearCache(imageDir);
            cacheSizeTv.setText(FileCacheUtils.getCacheSize(imageDir));
        } else if (clickId == R.id.rl_userProtocol) {
            // Needs both stored protocol text and a bound account; otherwise the tap does nothing.
            if (!TextUtils.isEmpty(protocolContent)&&AppPrefs.getBindAccount()) {
                new AppProtocolDialog(this, protocolContent).show();
            }
        }else if (clickId == R.id.rl_privacyPolicy) {
            Intent intent=new Intent(this,PrivacyContentActivity.class);
            intent.putExtra("privacy_type","privacy");
            startActivity(intent);
        } else if (clickId == R.id.rl_chatBlack) {
            AppUtils.startActivity(this, ChatBlackActivity.class);
        }
        super.onClick(v);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_setting);
        initViews();
        initData();

    }
}
