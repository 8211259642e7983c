/*
 * Finishes a WeChat login or share that the WeChat SDK hands back to this screen. For a login, the
 * auth code from onResp is traded on a worker thread for an access token and then for the user's
 * profile, and each reply is posted to the main-thread handler, which starts the next step. The
 * step order is code to token to profile to account check, and the shared fields carry values
 * between these steps. The account check then either logs the user in and opens the main screen or
 * opens the bind-account screen. Every failure shows a toast and closes the activity.
 */
package com.app.lorrera.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.BaseActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.OtherLoginBindAccountActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.HttpHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.SslUtils;
import com.app.lorrera.utils.ToastUtil;
import com.basic.thirdparty.ThirdPartyRegistrar;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * 微信登录/分享页面
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * These fields start empty and are filled one step at a time by the login chain, so each
     * request reads values stored by the step before it.
     */
    private String openId = "";
    private String unionId = "";
    private String accessToken = "";
    private String authCode = "";
    private String nickname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // handleWxIntent passes the launching intent to the SDK, which calls back into onReq or
        // onResp.
        handleWxIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdPartyRegistrar.wxApi.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest WeChat intent rather than the one the
        // activity was first started with.
        setIntent(intent);
        ThirdPartyRegistrar.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The loading dialog stays up through the whole login chain on success. Each failure
            // branch clears it through finishWithError.
            showLoadingDialog("微信登录中...");
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // An empty code cannot be traded for a token, so it ends the login at once.
                    authCode=((SendAuth.Resp) resp).code;
                    if (!TextUtils.isEmpty(authCode)) {
                        requestWxData(true);
                    } else {
                        finishWithError("微信登录失败！");
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finishWithError("微信登录失败，用户取消授权");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    finishWithError("微信登录失败，用户拒绝授权");
                    break;
                default:
                    // Any other error code closes the screen with an empty message.
                    finishWithError("");
                    break;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Share results other than denied or cancelled leave the text empty, and the activity
            // closes in every share case.
            String text = "";
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    text = "分享失败";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    text = "取消分享";
                    break;
                default:
                    break;
            }
            ToastUtil.showToast(text);
            finish();
        }
    }

    /**
     * The handler is built in a field initializer during construction on the main thread, so it
     * runs on the main looper and can touch the UI. Message 257 carries the token reply and 258
     * carries the profile reply.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg.what == 257) {
                    String httpStr = (String) msg.obj;
                    if (!TextUtils.isEmpty(httpStr)) {
                        JSONObject json = new JSONObject(httpStr);
                        // On an empty body these fields keep their earlier values, which start
                        // empty, so the check below fails and the login ends.
                        openId = json.optString("openid");
                        unionId = json.optString("unionid");
                        accessToken = json.optString("access_token");
                    }
                    if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                        finishWithError("微信登录失败！");
                    } else {
                        // The token and openid are in place, so the next step asks for the user
                        // profile.
                        requestWxData(false);
                    }
                }
                if (msg.what == 258) {
                    String httpStr = (String) msg.obj;
                    if (!TextUtils.isEmpty(httpStr)) {
                        JSONObject json = new JSONObject(httpStr);
                        nickname = json.optString("nickname");
                    }
                    // The account check runs even when the profile body was empty, in which case
                    // the nickname stays empty.
                    checkThirdPartyLogin();
                }
            } catch (Exception ex) {
                LogUtils.logError(ex.getLocalizedMessage());
                finishWithError("微信登录失败！");
            }
            return false;
        }
    });

    /**
     * 检查微信是否已绑定账户
     */
    private void checkThirdPartyLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("open_id", openId);
        params.put("union_id", unionId);
        // The same thirdtype value is also passed to the bind screen.
        params.put("thirdtype", "2");
        NetWorkRequest.request(this, "check_qq_login", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject checkData = new JSONObject(response);
                    // getBoolean throws if "success" is missing, and a missing "data" object makes
                    // optString throw. Both cases fall into the catch and end as a login failure.
                    if (checkData.getBoolean("success")) {
                        JSONObject data = checkData.optJSONObject("data");
                        if (!TextUtils.isEmpty(data.optString("token"))) {
                            //已存在
                            LoginActivity.saveLoginData(data);
                            ToastUtil.showToast("微信登录成功!");
                            // The old main screen is closed and a fresh one is started, so the app
                            // reopens in the logged-in state.
                            if (MainActivity.instance != null) {
                                MainActivity.instance.finish();
                            }
                            Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            //关闭登录页
                            if (LoginActivity.currentActivity != null) {
                                LoginActivity.currentActivity.finish();
                            }
                            LoginManager.getInstance().cancelLogin();
                            finish();

                        } else {
                            //不存在，跳转并绑定账户
                            HashMap<String, String> map = new HashMap<>();
                            map.put("open_id", openId);
                            map.put("union_id", unionId);
                            map.put("nickname", nickname);
                            map.put("thirdtype", "2");
                            CommonUtils.startActivity(WXEntryActivity.this, OtherLoginBindAccountActivity.class, map);
                            dismissLoadingDialog();
                            finish();
                        }
                    } else {
                        String errMsg = checkData.getString("msg");
                        if (TextUtils.isEmpty(errMsg)) {
                            // A blank server message falls back to the generic failure text.
                            errMsg = "微信登录失败！";
                        }
                        finishWithError(errMsg);
                    }
                } catch (Exception ex) {
                    LogUtils.logError(ex.getLocalizedMessage());
                    finishWithError("微信登录失败！");
                }
            }
        });
    }

    /**
     * 请求微信授权信息
     *
     * @param isLogin true 时用授权码换取 access_token，否则获取用户信息
     */
    private void requestWxData(final boolean isLogin) {
        // The network call runs off the main thread, and the result comes back to the UI through
        // the handler.
        new Thread() {
            public void run() {
                try {
                    String tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
                    String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
                    if (isLogin) {
                        // Only the URL for the current step is filled in. The token URL uses the
                        // auth code, and the profile URL uses the token and openid saved by
                        // message 257.
                        tokenUrl = String.format(tokenUrl, ApiUrls.WECHAT_APP_ID, ApiUrls.WECHAT_APP_SECRET, authCode);
                    } else {
                        userInfoUrl = String.format(userInfoUrl, accessToken, openId);
                    }
                    String httpStr = httpGet(isLogin ? tokenUrl : userInfoUrl);
                    // An empty body posts no message, so the chain moves on only when the response
                    // is not empty.
                    if (!TextUtils.isEmpty(httpStr)) {
                        Message msg = new Message();
                        msg.what = isLogin ? 257 : 258;
                        msg.obj = httpStr;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                    finishWithError("微信登录失败！");
                }
            }
        }.start();
    }

    private void handleWxIntent() {
        try {
            // handleIntent returns false when the intent does not carry a WeChat result. In that
            // case the screen shows a toast and closes itself.
            boolean isLoaded = ThirdPartyRegistrar.wxApi.handleIntent(getIntent(), this);
            if (!isLoaded) {
                ToastUtil.showToast("微信登录失败!");
                finish();
            }
        } catch (Exception ex) {
            // Exceptions here are only logged, and the activity stays open.
            LogUtils.logError(ex.getLocalizedMessage());
        }
    }

    /**
     * A new client with its own connection manager is built for each call. Connect and read time
     * out after 30000 ms each.
     */
    private String httpGet(String url) throws Exception {
        HttpHelper.prepare();
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpConnectionParams.setTcpNoDelay(params, true);
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // https uses the socket factory from SslUtils instead of the client default.
        schemes.register(new Scheme("https", SslUtils.getSocketFactory(), 443));
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemes);
        DefaultHttpClient client = new DefaultHttpClient(connectionManager, params);
        HttpResponse response = client.execute(new HttpGet(url));
        HttpEntity entity = response.getEntity();
        BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
        StringBuilder httpStr = new StringBuilder();
        String line;
        // readLine drops line breaks, so a body of "{\n}" becomes "{}". This is fine for the JSON
        // replies parsed above.
        while ((line = reader.readLine()) != null) {
            httpStr.append(line);
        }
        return httpStr.toString();
    }

    private void finishWithError(String errMsg) {
        // The dialog is dismissed before finish so it does not outlive the activity.
        dismissLoadingDialog();
        ToastUtil.showToast(errMsg);
        finish();
    }

}
