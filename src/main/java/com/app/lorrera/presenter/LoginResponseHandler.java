/*
 * Handles the "loginnew" reply for LoginPresenter. A successful reply with code "4" opens the
 * masked-name check dialog, whose FlashCheckListener resends the same map. Any other successful
 * reply clears the cache, saves the login data, lets the presenter navigate, stores the user name
 * and shows a toast. On failure the server's code and message go to the callback, or to an error
 * dialog when no callback was given. The finally block always ends the login flow and closes the
 * loading dialog, on the dialog path as well.
 */
package com.app.lorrera.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.CheckNameDialog;
import com.basic.notification.NotificationSwitch;

import java.util.HashMap;

import org.json.JSONObject;

class LoginResponseHandler implements StringCallback {

    final LoginPresenter presenter;
    /**
     * The request parameters, shared with FlashCheckListener, which adds check fields and resends
     * them.
     */
    final HashMap map;
    final LoginPresenter.LoginCallback callback;

    LoginResponseHandler(LoginPresenter loginPresenter, HashMap map, LoginPresenter.LoginCallback callback) {
        this.presenter = loginPresenter;
        this.map = map;
        this.callback = callback;
    }

    @Override
    public void onResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.optBoolean("success")) {
                // If "data" is absent, the optString call below throws a NullPointerException,
                // which the catch reports as a generic failure.
                JSONObject dataObject = jsonObject.optJSONObject("data");
                String userName = dataObject.optString("user_name");
                String token = dataObject.optString("token");
                // FlashCheckListener sets checkType "1" when the name dialog is cancelled.
                boolean isCheckTypeOne = TextUtils.equals("1", CommonUtils.getMapValue(map, "checkType"));
                String suffix = "";
                if (isCheckTypeOne) {
                    AppPaths.writeLogFile("");
                }
                if ("4".equals(jsonObject.optString("code"))) {
                    // user name is shown masked except for its first character
                    StringBuilder sb = new StringBuilder();
                    sb.append("*");
                    // Example: user_name "abcd" gives the suffix "bcd" and the dialog text "*bcd";
                    // an empty or one-character name shows just "*".
                    if (!TextUtils.isEmpty(userName) && userName.length() > 1) {
                        suffix = userName.substring(1, userName.length());
                    }
                    sb.append(suffix);
                    // The dialog attaches to NotificationSwitch's current activity rather than the
                    // presenter's.
                    CheckNameDialog checkNameDialog = new CheckNameDialog((Context) NotificationSwitch.getInstance().getCurrentActivity().get(), sb.toString());
                    checkNameDialog.setListener(new FlashCheckListener(this, token));
                    checkNameDialog.show();
                    // Returning here skips saving and navigation, while finally still leaves the
                    // login flow and dismisses the loading dialog before the user answers.
                    return;
                }
                CommonUtils.clearLocalCache();
                // Only the exact value "1" counts as a new registration.
                boolean isRegister = dataObject.optString("is_register").equals("1");
                LoginActivity.saveLoginData(dataObject);
                // completeLogin runs before setUsername, so navigateAfterLogin compares the new
                // name with the previously stored one.
                presenter.completeLogin(isRegister, CommonUtils.getMapValue(map, "thirdtype"), CommonUtils.getMapValue(map, "username"), callback);
                UserPreferences.setUsername(CommonUtils.getMapValue(map, "username"));
                ToastUtil.showToast("登录成功!");
                return;
            }
            String msg = jsonObject.optString("msg");
            String code = jsonObject.optString("code");
            if (callback != null) {
                callback.onFailure(code, msg);
            } else {
                presenter.showErrorDialog(jsonObject.optString("msg"));
            }
        } catch (Exception e) {
            // Exceptions are logged and reported like a failed login, with the text NetWorkRequest
            // gives an unreadable reply.
            LogUtils.logError(e.getLocalizedMessage());
            if (callback != null) {
                callback.onFailure("", "对不起，没找到您要的信息！");
            } else {
                presenter.showErrorDialog("对不起，没找到您要的信息！");
            }
        } finally {
            // Runs on every path, including the name-check dialog and exceptions.
            LoginManager.getInstance().setInLoginFlow(false);
            presenter.dismissLoading();
        }
    }
}
