/*
 * Handles a tapped push notification: it reads every intent extra, sorts the known keys into
 * fields, routes to a screen, and finishes itself. The url extra becomes pushUrl; whichPage,
 * job_flag and apiname go into paramMap beside a fixed miPushPage marker; every other key goes
 * into extraParams as a string. Routing needs both whichPage and whichApp: QIU_ZHI_APP opens
 * MainActivity when the company app is not running, and QI_YE_APP opens a recruiter screen when it
 * is.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.app.lorrera.utils.KeyValueCache;
import com.basic.appswitch.AppSwitchHelper;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.UrlConfig;

import java.util.HashMap;
import java.util.Set;

public class PushMessageActivity extends Activity {
    private String pushUrl = "";//推送的url
    /**
     * Carries the marker and the recognised keys to the recruiter MainActivity.
     */
    private HashMap<String, String> paramMap = new HashMap<>();
    /**
     * Holds the leftover extras, which openMainActivity forwards to MainActivity.
     */
    private HashMap<String, String> extraParams = new HashMap<>(); //推送时存储其他参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paramMap.clear();
        //传递额外参数:标识当前是从推送过来的消息来跳转的页面
        paramMap.put("miPushPage", "miPushPage");
        try {
            String whichPage = "";
            String whichApp = "";
            if (getIntent().getExtras() != null) {
                Set<String> keys = getIntent().getExtras().keySet();
                for (String key : keys) {
                    Log.d("PushMsg", "push " + key + " : " + getIntent().getExtras().get(key));
                    switch (key) {
                        case "key_message":
                            //暂时不用
                            break;
                        case "url":
                            pushUrl = getIntent().getExtras().getString(key);
                            break;
                        case "whichPage":
                            whichPage = getIntent().getExtras().getString(key);
                            paramMap.put("whichPage", whichPage);
                            break;
                        case "whichApp":
                            whichApp = getIntent().getExtras().getString(key);
                            break;
                        case "job_flag":
                            paramMap.put(key, getIntent().getExtras().getString(key));
                            break;
                        case "apiname":
                            paramMap.put(key, getIntent().getExtras().getString(key));
                            break;
                        default:
                            // String.valueOf turns a null extra into the text "null" instead of
                            // dropping it.
                            extraParams.put(key, String.valueOf(getIntent().getExtras().get(key)));
                            break;
                    }
                }

            }
            // A notification without either routing key just closes.
            if (!TextUtils.isEmpty(whichPage) && !TextUtils.isEmpty(whichApp)) {
                //解析路由
                routeByApp(whichPage, whichApp);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finish in the finally block runs on every path, including after an exception while
            // parsing.
            finish();
        }
    }

    private void routeByApp(String whichPage, String whichApp) {
        // paramMap always holds the miPushPage marker, so a size above one means at least one
        // recognised key also arrived.
        if (TextUtils.equals(whichApp,"QIU_ZHI_APP") && !AppSwitchHelper.getInstance().isCompanyAppRunning()) {
            //打开求职APP
            openMainActivity(whichPage);
        } else if (TextUtils.equals(whichApp,"QI_YE_APP") && AppSwitchHelper.getInstance().isCompanyAppRunning()
                && paramMap.size() > 1) {
            //打开招聘APP
            navigateToPage(whichPage);
        } else {
            finish();
        }
    }

    /**
     * 跳转到对应页面
     */
    private void navigateToPage(String page) {
        // Without a saved account token, the recruiter welcome screen opens instead of the target
        // page.
        if (TextUtils.isEmpty(AppPrefs.getAccountToken())) {
            Intent intent = new Intent(this, com.lorrera.recruit.view.WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
        switch (page) {
            case "X5WebView"://H5
                // The H5 page opens only when apiname is present, with its value appended to the
                // H5 base URL; otherwise nothing starts.
                String apiName = paramMap.get("apiname");
                if (apiName != null && !TextUtils.isEmpty(apiName)) {
                    String url = UrlConfig.buildH5Url() + apiName;
                    // Recruiter screens are started by action string, not by class.
                    Intent intent = new Intent("com.lorrera.recruit.view.X5WebViewActivity");
                    intent.setAction("com.lorrera.recruit.view.X5WebViewActivity");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            case "InterviewManagerActivity"://面试管理
                Intent intent = new Intent("com.lorrera.recruit.view.InterviewManagerActivity");
                intent.setAction("com.lorrera.recruit.view.InterviewManagerActivity");
                startActivity(intent);
                break;
            case "MessageFragment"://消息
            case "WaitReplyFragment"://待回复
                intent = new Intent("com.lorrera.recruit.view.MainActivity");
                intent.setAction("com.lorrera.recruit.view.MainActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Both message pages send the same intent; only the whichPage entry inside
                // paramMap tells them apart.
                intent.putExtra("param_map", paramMap);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 打开MainActivity，再具体做跳转处理
     */
    private void openMainActivity(String whichPage) {
        // Stores the target page together with the pushed URL through KeyValueCache before
        // MainActivity opens.
        KeyValueCache.putLocation(whichPage, pushUrl);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // MainActivity receives extraParams here, while the recruiter screens receive paramMap.
        intent.putExtra("param_map", extraParams);
        startActivity(intent);
        finish();
    }
}
