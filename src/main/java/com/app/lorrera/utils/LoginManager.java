/*
 * Adapts a shared login component to this app's flows. On creation it registers itself with the
 * component as a click interceptor, a layout listener and two result listeners. The host, the
 * intent to launch afterwards and the caller's callback are all stored by startLogin, so that call
 * has to come before any result for the later callbacks to see them. Every callback returns early
 * in company mode and acts only in job-seeker mode. handleLoginResult clears the stored callback
 * after each result it handles.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.app.lorrera.R;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.TempPersonResumeInfoActivity;
import com.app.lorrera.activity.WelcomeActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.presenter.LoginPresenter;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.LoadingDialog;
import com.app.lorrera.widget.QqLoginDialog;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.notification.NotificationSwitch;
import com.basic.thirdparty.ThirdPartyRegistrar;
import com.lorrera.component.login.LoginPageView;
import com.lorrera.component.login.LoginManager.ClickInterceptor;
import com.lorrera.component.login.LoginManager.LayoutChangeListener;
import com.lorrera.component.login.LoginManager.MainThreadResultListener;
import com.lorrera.component.login.LoginManager.ResultListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that connects LoginComponent to the app. It registers for click, layout and result
 * callbacks. Each callback steps aside in company mode and acts only in job-seeker mode.
 */
public class LoginManager implements ClickInterceptor, LayoutChangeListener, MainThreadResultListener, ResultListener {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile LoginManager instance;
    /**
     * Set up during field initialization, so it already exists when the constructor registers this
     * object with it.
     */
    private final com.lorrera.component.login.LoginManager loginManager = com.lorrera.component.login.LoginManager.getInstance();
    private LoadingDialog loadingDialog;
    /**
     * pendingIntent, host and callback are one shared slot: a second startLogin overwrites what an
     * earlier one stored.
     */
    private Intent pendingIntent;
    private Object host;
    private LoginPresenter.LoginCallback callback;

    /**
     * Runs only once, through getInstance, so the listeners are registered once and are never
     * removed.
     */
    private LoginManager() {
        loginManager.addClickInterceptor(this);
        loginManager.addLayoutChangeListener(this);
        loginManager.addMainThreadResultListener(this);
        loginManager.addResultListener(this);
    }

    private void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    public static LoginManager getInstance() {
        if (null == instance) {
            synchronized (LoginManager.class) {
                if (null == instance) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResult(Activity activity, int code, String token, boolean closed, int requestCode) {
        if (loginManager.isCompanyMode()) {
            return;
        }

        handleLoginResult(activity, code, token, closed, requestCode);
    }

    /**
     * A false switch result falls back to company mode. A true result cancels the pending
     * login.
     */
    private void onSwitchLoginResult(Activity activity, boolean switchTo) {
        if (!switchTo) {
            loginManager.getPageView().switchToCompanyMode(activity);
        } else {
            cancelLogin();
        }
    }

    /**
     * Code 1000 passes the token and the stored callback to LoginPresenter. Code 1011 closes the
     * auth page. It then either returns to a fresh MainActivity or only finishes the activity. Any
     * other code treats the token as JSON and shows its "innerDesc" text.
     */
    private void handleLoginResult(
            Activity activity,
            int resultCode,
            String token,
            boolean closed,
            int requestCode
    ) {
        Log.d("devtag", "2 code " + resultCode + " result = " + token);
        if (1000 == resultCode) {
            LoginPresenter loginPresenter = new LoginPresenter(activity);
            // The current callback is passed as an argument here, so clearing the field at the end
            // of this method does not affect this call.
            loginPresenter.loginByFlashToken(token, callback);
        } else if (1011 == resultCode) {
            LoginManager.getInstance().cancelLogin();
            Activity mainActivity = MainActivity.instance;
            // A new MainActivity is started when none exists, when it is finishing, or when its
            // current tab needs a login. Otherwise the existing one is kept.
            if (mainActivity == null || mainActivity.isFinishing() || MainActivity.instance.isLoginRequiredTab()) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                if (closed) activity.finish();
            } else {
                if (closed) activity.finish();
            }
        } else {
            getInstance().setInLoginFlow(false);
            try {
                ToastUtil.showToast(new JSONObject(token).optString("innerDesc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        callback = null;
    }

    /**
     * If the given activity is finishing, the dialog is shown on the activity that
     * NotificationSwitch currently reports. If there is none, nothing is shown.
     */
    private static void loginByQq(Activity activity) {
        if (CommonUtils.isAppInstalled("com.tencent.mobileqq")) {
            if (!activity.isFinishing()) {
                QqLoginDialog qqLoginDialog = new QqLoginDialog(activity);
                qqLoginDialog.show();
            } else {
                Activity currActivity = (Activity) NotificationSwitch.getInstance().getCurrentActivity().get();
                if (currActivity != null) {
                    QqLoginDialog qqLoginDialog = new QqLoginDialog(currActivity);
                    qqLoginDialog.show();
                }
            }
        } else {
            ToastUtil.showToast("未检测到QQ,请安装后登录");

        }
    }

    private static void visitorLogin(Activity activity) {
        // The visitor flag is set before navigating, so the screen opened next already sees
        // visitor mode. Without guide data the user goes to TempPersonResumeInfoActivity with "3",
        // and otherwise to MainActivity as a new task.
        UserPreferences.setVisitorModels(true);
        if (TextUtils.isEmpty(UserPreferences.getGuideRecommendData())) {
            CommonUtils.startActivity(activity, TempPersonResumeInfoActivity.class, "key_modify_temp_data", "3");
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        getInstance().cancelLogin();
    }

    /**
     * This only sends the WeChat authorization request. Its response is not handled in this class.
     */
    private static void loginByWeChat(Activity activity) {
        if (ThirdPartyRegistrar.wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "carjob_wx_login";
            ThirdPartyRegistrar.wxApi.sendReq(req);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, "你尚未安装微信,是否现在下载安装");
            confirmDialog.show();
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://weixin.qq.com/m"));
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void onPageStateChanged(Context context, LoginPageView pageView, boolean companyMode) {
        if (companyMode) {
            return;
        }

        pageView.visitorEnterView.setVisibility(UserPreferences.getVisitorModels()
                ? View.GONE
                : View.VISIBLE
        );
        pageView.backButton.setVisibility(UserPreferences.getVisitorModels()
                ? View.VISIBLE
                : View.GONE
        );
    }

    @Override
    public boolean onViewClick(Activity activity, View view, boolean closed, int requestCode) {
        if (loginManager.isCompanyMode()) {
            return false;
        }

        int id = view.getId();

        if (id == R.id.tv_switchPhone) {
            dismissLoading();
            // The phone login screen reuses the caller's requestCode. The auth page is then
            // closed, and the current activity too when closed is set.
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
            getInstance().cancelLogin();
            if (closed) activity.finish();
        } else if (id == R.id.tv_switchAppLogin) {
            // The other app's answer comes back through onSwitchLoginResult.
            AppSwitchHelper.getInstance().getCompanyApp().requestLogin(
                    activity,
                    UserPreferences.getUserId(),
                    false,
                    switchTo -> onSwitchLoginResult(activity, switchTo)
            );
        } else if (id == R.id.tv_visitorEnter) {
            dismissLoading();
            visitorLogin(activity);
        } else if (id == R.id.tv_loginForQQ) {
            loginByQq(activity);
        } else if (id == R.id.tv_loginForWeiXin) {
            loginByWeChat(activity);
        } else if (id == R.id.tv_userProtocol) {
            Intent intent = new Intent(activity, X5WebView.class);
            intent.putExtra("url", ApiUrls.buildBaseUrl() + "lorrera_protocol");
            intent.putExtra("show_top", "1");
            intent.putExtra("comeFromThatActivity", LoginActivity.class.getSimpleName());
            activity.startActivity(intent);
        }

        return true;
    }

    @Override
    public void onMainThreadResult(Activity activity, int code, String result, boolean closed, int requestCode) {
        if (loginManager.isCompanyMode()) {
            return;
        }

        Log.d("devtag", "1 code " + code + " result = " + result);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (1000 != code) { //登录成功不跳转
            if (activity == null) {
                return;
            }
            if (requestCode == 0) {
                activity.startActivity(pendingIntent);
            } else {
                if (host instanceof Fragment) ((Fragment) host).startActivityForResult(pendingIntent,
                        requestCode);
                else if (host instanceof Activity) activity.startActivityForResult(pendingIntent, requestCode);
            }
            if (closed) activity.finish();
        }
        if (1031 == code) {
            cancelLogin();
        }
    }

    public void cancelLogin() {
        loginManager.finishAuthPage();
    }

    /**
     * Stores host, intent and callback before starting the component, so the result callbacks can
     * read them. CommonUtils turns the host, which may be a Fragment, into the activity that shows
     * the loading dialog and the auth page.
     */
    public void startLogin(
            Object host,
            Intent intent,
            int requestCode,
            boolean finish,
            LoginPresenter.LoginCallback callback
    ) {
        this.host = host;
        this.pendingIntent = intent;
        this.callback = callback;

        Activity hostActivity = CommonUtils.getActivity(host);
        AppSwitchHelper.getInstance().setCompanyAppRunning(false);

        // The loading dialog is skipped for a destroyed or finishing activity and for
        // WelcomeActivity.
        if (!hostActivity.isDestroyed() && !hostActivity.isFinishing()
                && !TextUtils.equals(hostActivity.getClass().getSimpleName(),
                WelcomeActivity.class.getSimpleName())) {
            loadingDialog = new LoadingDialog(hostActivity, "加载中");
            loadingDialog.show();
        }

        // Mode is switched only after start, so the page exists when switchToJobSeekerMode runs.
        loginManager.start(hostActivity, finish, requestCode);
        loginManager.getPageView().switchToJobSeekerMode(hostActivity);
    }

    public void setClickOnceLogin(JSONObject data) {
        // Only the string "1" turns one-key login on. Any other value, or a missing key, turns it
        // off, both in the stored preference and in the component.
        boolean oneKeyLoginEnable = TextUtils.equals(
                "1",
                data.optString("click_once_login")
        );
        UserPreferences.setOneKeyLoginEnable(oneKeyLoginEnable);
        loginManager.setOneKeyEnabled(oneKeyLoginEnable);
    }

    /**
     * Only toggles the component's debug mode.
     */
    public void setInLoginFlow(boolean inLoginFlow) {
        loginManager.setDebugMode(inLoginFlow);
    }
}
