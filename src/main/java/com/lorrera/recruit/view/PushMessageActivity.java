/*
 * Entry point for push notifications. It copies the job_flag, apiname and whichPage extras into a
 * parameter map tagged with a "miPushPage" marker, then routes by whichPage and finishes itself.
 * When the main screen is alive, the target opens directly; otherwise the whole map goes to the
 * welcome screen so the app starts normally first.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.UrlConfig;

import java.util.HashMap;

/**
 * 推送消息入口：根据whichPage跳转到对应页面
 */

public class PushMessageActivity extends Activity {

    //MainActivity是否处于运行状态
    private boolean isAppRunning() {
        // MainActivity.instance is a static reference; a null or finishing instance counts as not
        // running.
        Activity mainActivity = MainActivity.instance;
        return mainActivity != null && !mainActivity.isFinishing();
    }

    private void routePage(String whichPage) {
        if (isAppRunning()) {
            // APP处于运行状态
            switch (whichPage) {
                case "X5WebView":
                    // X5WebView opens the H5 base URL followed by the apiname value; without
                    // apiname nothing opens.
                    String interfaceUrl = extraParams.get("apiname");
                    if (interfaceUrl != null && !TextUtils.isEmpty(interfaceUrl)) {
                        String h5Url = UrlConfig.buildH5Url() + interfaceUrl;
                        AppUtils.startActivityWithExtra(PushMessageActivity.this, X5WebViewActivity.class, "url", h5Url);
                    }
                    break;
                case "InterviewManagerActivity":
                    Intent interviewIntent = new Intent(PushMessageActivity.this, InterviewManagerActivity.class);
                    startActivity(interviewIntent);
                    break;
                case "MessageFragment":
                case "WaitReplyFragment":
                    Intent intent = new Intent(this, MainActivity.class);
                    // 设置标志位以确保MainActivity不会重复创建
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("param_map", extraParams);
                    startActivity(intent);
                    break;
                // Unknown page names open nothing, and the activity still finishes.
                default:
                    break;
            }
        } else {
            // APP未运行，经WelcomeActivity启动并传递参数
            AppUtils.startActivityWithParams(PushMessageActivity.this, WelcomeActivity.class, extraParams);
        }
        finish();
    }

    // 额外参数的容器
    private HashMap<String, String> extraParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the map and adding the marker on each create keeps only this notification's
        // values in it.
        extraParams.clear();
        extraParams.put("miPushPage", "miPushPage");

        try {
            Bundle bundle = getIntent().getExtras();
            String whichPage = "";
            if (null != bundle) {
                for (String key : bundle.keySet()) {
                    // Only the three named keys are copied; key_message and any other extra are
                    // ignored.
                    if (!"key_message".equals(key)) {
                        if ("job_flag".equals(key)) {
                            extraParams.put("job_flag", bundle.getString(key));
                        }
                        if ("apiname".equals(key)) {
                            extraParams.put("apiname", bundle.getString(key));
                        }
                        if ("whichPage".equals(key)) {
                            whichPage = bundle.getString(key);
                            extraParams.put("whichPage", whichPage);
                        }
                    }
                }
            }
            // With no whichPage nothing is routed, and finally still closes the activity, so it
            // ends without opening anything.
            if (!TextUtils.isEmpty(whichPage)) {
                routePage(whichPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }
}
