/*
 * Sends a usage statistic to the server as an "app_stat" request with no activity and no response
 * handler.
 */
package com.app.lorrera.utils.stat;

import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用统计数据上报器
 */
public class AppStatReporter {
    public static void report(String statType) {
        reportWithJson(statType, "");
    }

    public static void reportWithJson(String statType, String json) {
        Map<String, String> params = new HashMap<>();
        params.put("stat_type", statType);
        // stat_json is added only when non-empty, so report sends stat_type alone.
        if (!TextUtils.isEmpty(json)) {
            params.put("stat_json", json);
        }
        NetWorkRequest.request(null, "app_stat", params, null);
    }
}
