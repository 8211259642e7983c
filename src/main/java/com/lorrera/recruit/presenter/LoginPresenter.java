/*
 * Runs the company login flow and SMS code requests against the backend. submitLogin checks the
 * input for the login type, builds the parameters and shows a loading state. It then calls the
 * static login, which posts company_login and dispatches the reply. On success, login clears the
 * old login state and calls saveUserAndOpenMain to store the account, token and IM credentials,
 * log in to IM and start MainActivity in a fresh task. On a failed reply, the error code picks a
 * registration or company URL, a dialog or a message. LoginCallback tells the caller which of
 * these outcomes happened, and attach must precede the instance methods.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.basic.util.DigestEncoder;

import com.basic.notification.NotificationSwitch;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImManager;
import com.lorrera.recruit.utils.LoginHelper;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.contract.EmptyStateView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    private Activity activity;
    private EmptyStateView view;
    /**
     * Used only by sendAuthCode, which clears it before each request so it holds just
     * mobile_phone.
     */
    private Map<String, String> params = new HashMap<>();

    // 登录回调接口
    public interface LoginCallback {
        /**
         * Called by login when the reply's success flag is false, before the error code is
         * handled.
         */
        void onSuccess(JSONObject response);
        /**
         * Called when parsing or handling the reply throws, for example when success or data is
         * missing.
         */
        void onFailure(Exception e);
        /**
         * Called with the data object on a successful login, before the account is saved and
         * MainActivity opens.
         */
        void onData(JSONObject data);
    }

    // 弹出提示对话框（消息为空时不显示）
    private static void showToast(Activity act, String message) {
        if (!TextUtils.isEmpty(message)) {
            CommonDialog dialog = new CommonDialog(act, message, 1);
            dialog.show();
        }
    }
    private void showMessage(String message) {
        showToast(activity, message);
    }

    // 获取当前Activity（带fallback）
    private static Activity getCurrentActivity(Activity defaultAct) {
        // Dialogs attach to the activity NotificationSwitch reports as current, so they appear on
        // whatever screen is in front when the reply arrives. The passed activity is used when
        // that reference yields null.
        Activity currentActivity = NotificationSwitch.getInstance().getCurrentActivity().get();
        return (currentActivity != null) ? currentActivity : defaultAct;
    }

    // 静态登录方法
    public static void login(final Activity activity, final String loginType,
                             Map<String, String> params, final LoginCallback callback) {
        // Writes into the caller's map, so the map must be mutable. submitLogin already put the
        // same login_type there.
        params.put("login_type", loginType);
        NetWorkRequestUtils.request(activity, "company_login", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws when success is absent, which leads to the catch below: a
                    // generic toast and onFailure.
                    if (jsonObject.getBoolean("success")) {
                        // 登录成功处理
                        AppPrefs.clearLoginState();
                        final JSONObject data = jsonObject.getJSONObject("data");
                        boolean hasMobile = data.optBoolean("has_mobile");
                        ToastUtils.showToast("登录成功");
                        if (callback != null) callback.onData(data);
                        saveUserAndOpenMain(activity, data);
                    } else {
                        // 登录失败处理
                        if (callback != null) callback.onSuccess(jsonObject);
                        // 错误码分支处理
                        int code = jsonObject.optInt("code");
                        // Code -8 is handled only for login type "2". For other types, -8 goes
                        // down the chain to the plain msg dialog.
                        if (TextUtils.equals("2",loginType) && code == -8) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                AppUtils.openUrl(activity, data.optString("register_url"), false);
                            }
                        } else if (code == -11) {
                            CommonDialog dialog = new CommonDialog(getCurrentActivity(activity), "您已从公司脱离，请加入其他公司",
                                    2);
                            dialog.setCallback(new CommonDialog.ButtonCallback() {
                                @Override
                                public void onConfirm() {
                                    // The URL is read at confirm time from data.url of the same
                                    // reply.
                                    openDefaultUrl(activity, jsonObject);
                                }
                                @Override
                                public void onCancel() {}
                            });
                            dialog.show();
                        } else if (code == -12) {
                            openDefaultUrl(activity, jsonObject);
                        } else if (code == -14) {
                            // For -14, data.url is offered through the register dialog and opened
                            // only if the user confirms.
                            String url = jsonObject.getJSONObject("data").optString("url");
                            showRegisterDialog(getCurrentActivity(activity), url);
                        } else {
                            showToast(getCurrentActivity(activity), jsonObject.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("登录失败,请检查后重试");
                    e.printStackTrace();
                    if (callback != null) callback.onFailure(e);
                }
            }
        });
    }

    // 保存用户信息并打开主页
    public static void saveUserAndOpenMain(Activity activity, JSONObject data) {
        try {
            // getString throws when token is missing. The catch then skips all saving and
            // navigation, leaving earlier preferences untouched.
            String token = data.getString("token");
            AppPrefs.setAccountToken(token);
            AppPrefs.setLastLoginToken(token);
            String pubJobCount = data.optString("pub_job_count");
            // Any value other than "0", including a missing field (read as ""), turns the
            // release-position flag on.
            AppPrefs.setReleasePosition(!TextUtils.equals("0",pubJobCount));
            String accountId = data.optString("account_id");
            AppPrefs.setAccountId(accountId);
            // The account counts as bound whenever account_id is non-empty.
            AppPrefs.setBindAccount(!TextUtils.isEmpty(accountId));
            AppPrefs.setCompanyName(data.optString("company_name"));
            AppPrefs.setAccountUserName(data.optString("account_user_name"));
            AppPrefs.setAccountPhoto(data.optString("account_photo"));
            AppPrefs.setPersonId(data.optString("person_id"));
            // rong_data must be present. Otherwise the next line throws, and the fields saved
            // above stay while the IM login and navigation are skipped.
            JSONObject rongData = data.optJSONObject("rong_data");
            String deviceId = rongData.optString("qcloud_identifier");
            String channelId = rongData.optString("qcloud_usersig");
            AppPrefs.setImUserId(deviceId);
            AppPrefs.setImUserSig(channelId);
            AppPrefs.setLastLoginTimeFlag(System.currentTimeMillis());
            // Runs after the IM user id and signature have been stored above.
            ImManager.getInstance().login();
            // 跳转主页（含清除登录状态）
            Intent intent = new Intent(activity, MainActivity.class);
            // Starts MainActivity in a new task and clears the existing one, so Back does not
            // return to the login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            LoginHelper.getInstance().clearLoginState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 注册弹窗
    private static void showRegisterDialog(Activity activity, final String url) {
        CommonDialog dialog = new CommonDialog(activity,
                "当前手机号未注册过企业，是否注册？",
                2);
        dialog.setButtonTexts("去注册", "取消");
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                AppUtils.openUrl(activity, url, false);
            }
            @Override
            public void onCancel() {}
        });
        dialog.show();
    }

    // 默认URL跳转（JSONObject参数）
    private static void openDefaultUrl(Activity activity, JSONObject jsonObject) {
        openUrlField(activity, jsonObject, "url");
    }
    // 统一URL解析方法
    private static void openUrlField(Activity activity, JSONObject jsonObject, String fieldName) {
        try {
            // A missing data object only prints the exception and opens nothing. A missing field
            // passes "" to openUrl.
            JSONObject data = jsonObject.getJSONObject("data");
            String url = data.optString(fieldName);
            AppUtils.openUrl(activity, url, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void sendAuthCode(EditText editText) {
        final String mobile = editText.getText().toString();
        // Only 11 digits starting with 1 pass, such as 12345678901. Ten digits, or a leading 2,
        // are rejected with a dialog.
        if (TextUtils.isEmpty(mobile) || !mobile.matches("^\\d+$") ||
                mobile.length() != 11 || !mobile.startsWith("1")) {
            showMessage("请输入正确的手机号码");
            return;
        }
        params.clear();
        params.put("mobile_phone", mobile);
        NetWorkRequestUtils.request(activity, "send_auth_code", params,
                new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String value) {
                        try {
                            final JSONObject jsonObject = new JSONObject(value);
                            // A missing success field throws into the catch, which shows the
                            // failure toast.
                            if (jsonObject.getBoolean("success")) {
                                final JSONObject data = jsonObject.optJSONObject("data");
                                // On success the view's showEmpty is called before the
                                // confirmation toast.
                                view.showEmpty();
                                ToastUtils.showToast("获取验证码成功");
                            } else {
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("msg");
                                // For -14 the server msg is shown in a dialog, and confirming
                                // opens data.link of the same reply.
                                if (code == -14) {
                                    CommonDialog dialog = new CommonDialog(activity, message,
                                            2);
                                    dialog.setCallback(new CommonDialog.ButtonCallback() {
                                        @Override
                                        public void onConfirm() {
                                            openUrlField(activity, jsonObject, "link");
                                        }
                                        @Override
                                        public void onCancel() {}
                                    });
                                    dialog.show();
                                } else {
                                    showMessage(message);
                                }
                            }
                        } catch (JSONException e) {
                            ToastUtils.showToast("获取验证码失败,请检查后重试");
                            e.printStackTrace();
                        }
                    }
                });
    }
    public void attach(Activity activity, EmptyStateView emptyView) {
        this.activity = activity;
        this.view = emptyView;
    }

    // 对外登录方法
    public void submitLogin(String username, String password, String loginType) {
        // The network check comes before input checks, so an offline user sees only the network
        // toast.
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("亲,网络不给力,请检查后重试");
            return;
        }

        // 输入合法性校验
        if (loginType.equals("2")) {
            if (TextUtils.isEmpty(username) || !username.matches("^\\d+$") || username.length() != 11 || !username.startsWith("1")) {
                showMessage("请输入正确的手机号码");
                return;
            }
            else if (TextUtils.isEmpty(password)) {
                showMessage("请输入验证码");
                return;
            }
        } else {
            // 如果不等于2，则执行这里的代码
            if (TextUtils.isEmpty(username)) {
                showMessage("请输入用户名");
                return;
            }
            else if (TextUtils.isEmpty(password) || password.length() < 6
                    || password.length() > 18) {
                showMessage("请输入长度为6-18位的密码");
                return;
            }
        }

        // 密码加密
        final String md5Password = new DigestEncoder().encode(password)
                .substring(8, 24);

        // 构建参数
        Map<String, String> loginParams = new HashMap<>();
        loginParams.clear();
        // The same username value is sent under both keys, whatever the login type.
        loginParams.put("mobile_phone", username);
        loginParams.put("username", username);
        loginParams.put("login_type", loginType);
        // Only type "1" sends the lowercased digest. Other types send the raw value, which for
        // type "2" is the SMS code.
        if (TextUtils.equals("1",loginType)) {
            loginParams.put("password", md5Password.toLowerCase());
        } else {
            loginParams.put("password", password);
        }
        // Every callback below calls dismissLoadingDialog. Only onData also saves the login info.
        view.showLoading("登录中");

        // 执行登录
        login(activity, loginType, loginParams, new LoginCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A reply with success false still stores the entered user name.
                AppPrefs.setLoginUserName(username);
                view.dismissLoadingDialog();
            }
            @Override
            public void onFailure(Exception e) {
                view.dismissLoadingDialog();
            }
            @Override
            public void onData(JSONObject data) {
                AppPrefs.setLoginUserName(username);
                view.dismissLoadingDialog();
                // Saving the login info happens only on a successful login.
                view.saveOrRestoreLoginInfo(true);
            }
        });
    }
}
