/*
 * Runs QQ sign-in behind a loading dialog and then resolves the account with the app server.
 * onCreate calls startLogin, which invokes the QQ SDK login; a successful result stores the
 * openid. fetchQqUserInfo then reads the nickname, and checkQqLogin asks the server about that
 * openid. Without a returned token the user goes to the bind-account screen; with one, the login
 * data is saved, the main screen is opened and the login activity is finished. Each failure or
 * cancel shows a toast and closes through showErrorAndDismiss.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.OtherLoginBindAccountActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.ToastUtil;
import com.basic.thirdparty.ThirdPartyRegistrar;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginDialog extends LoadingDialog {

    /**
     * Set by the login callback and read later by checkQqLogin; if it stays empty, login is
     * treated as failed.
     */
    private String openId = "";
    private Activity loginActivity;

    public QqLoginDialog(Activity context) {
        super(context, "QQ登录中...");
        this.loginActivity = context;
    }

    // 登录
    private void loginWithQq() {
        ThirdPartyRegistrar.tencentApi.login(loginActivity, "all", new IUiListener() {
            @Override
            public void onCancel() {
                showErrorAndDismiss("取消QQ登录！");
            }

            @Override
            public void onComplete(Object response) {
                try {
                    JSONObject loginResult = (JSONObject) response;
                    // A non-zero ret leaves openId empty, which sends the flow into the failure
                    // branch just below.
                    if ((loginResult.getInt("ret") == 0)) {
                        openId = loginResult.getString("openid");
                    }
                    if (!TextUtils.isEmpty(openId)) {
                        fetchQqUserInfo();
                    } else {
                        showErrorAndDismiss("QQ登录失败！");
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                    showErrorAndDismiss("QQ登录失败！");
                }
            }

            @Override
            public void onError(UiError arg0) {
                showErrorAndDismiss("QQ登录失败！");
            }
        });
    }

    /**
     * The shared exit for every error and cancel branch in the login chain.
     */
    private void showErrorAndDismiss(String s) {
        ToastUtil.showToast(s);
        dismiss();
    }

    // 检验qq登录是否有效
    private void checkQqLogin(final String userName) {
        // The openid is appended to the query string as-is, and no request parameters are passed.
        NetWorkRequest.request(loginActivity, "check_qq_login&open_id=" + openId, null, new StringCallback() {

            @Override
            public void onResult(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    if (json.getBoolean("success")) {
                        JSONObject jdata = json.getJSONObject("data");
                        //  没有返回token时跳转到qq帐号绑定页；返回了token则保存登录信息，跳转到主页
                        if (TextUtils.isEmpty(jdata.optString("token"))) {
                            // The bind screen receives the openid, the nickname, an empty union_id
                            // and thirdtype "3".
                            HashMap<String, String> map = new HashMap<>();
                            map.put("open_id", openId);
                            map.put("union_id", "");
                            map.put("nickname", userName);
                            map.put("thirdtype", "3");
                            CommonUtils.startActivity(loginActivity, OtherLoginBindAccountActivity.class, map);
                            dismiss();
                        } else {
                            // The login data is saved before the main screen is started.
                            LoginActivity.saveLoginData(jdata);
                            ToastUtil.showToast("QQ登录成功!");
                            dismiss();
                            Intent intent = new Intent(loginActivity, MainActivity.class);
                            // With CLEAR_TOP, an existing MainActivity in the task has the
                            // activities above it removed instead of a new copy being stacked on
                            // them.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            loginActivity.startActivity(intent);
                            loginActivity.finish();
                            LoginManager.getInstance().cancelLogin();
                        }
                    } else {
                        String error = json.getString("msg");
                        // Falls back to a generic message when the server's msg is empty. A
                        // missing msg key throws instead and lands in the catch, which shows the
                        // same generic text.
                        showErrorAndDismiss(TextUtils.isEmpty(error) ? "QQ登录失败！" : error);
                    }
                } catch (Exception e) {
                    showErrorAndDismiss("QQ登录失败！");
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    // 获取用户信息
    private void fetchQqUserInfo() {
        // Uses the token the SDK kept from the login step, so this only works after a successful
        // login.
        UserInfo info = new UserInfo(loginActivity, ThirdPartyRegistrar.tencentApi.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onCancel() {
                showErrorAndDismiss("取消QQ登录！");
            }

            @Override
            public void onComplete(Object response) {
                // A missing nickname is passed on as an empty string.
                checkQqLogin(((JSONObject) response).optString("nickname"));
            }

            @Override
            public void onError(UiError arg0) {
                showErrorAndDismiss("QQ登录失败！");
            }
        });
    }

    private void startLogin() {
        // Without a registered QQ API, the dialog closes with no message.
        if (ThirdPartyRegistrar.tencentApi == null) {
            dismiss();
        } else {
            loginWithQq();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLogin();
    }
}
