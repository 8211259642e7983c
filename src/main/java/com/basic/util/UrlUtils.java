/*
 * Splits an ampersand-separated string into a key/value map, taking a leading segment without "="
 * as the "apiname" entry.
 */
package com.basic.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.basic.debug.log.Logger;

public class UrlUtils {

    /**
     * Returns null for empty input. A string with no "&" is stored whole as apiname even if it
     * contains "=", so "a=1" gives {apiname=a=1}. For "getUser&id=5&flag" the result is
     * {apiname=getUser, id=5, flag=""}.
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> map = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            map = new HashMap<>();
            if (!url.contains("&")) {
                map.put("apiname", url);
                return map;
            }

            String[] pairs = url.split("&");
            for (int i = 0; i < pairs.length; i++) {
                String param = pairs[i];
                if (TextUtils.isEmpty(param)) {
                    continue;
                }
                // 第一段不含=时作为接口名
                if (i == 0 && !param.contains("=")) {
                    map.put("apiname", pairs[i]);
                    continue;
                }

                String[] keyValue = pairs[i].split("=");
                if (TextUtils.isEmpty(keyValue[0])) {
                    continue;
                }
                // A value that itself holds "=" splits into more than two parts and is stored as
                // empty, so "t=a=b" gives t="". The segment "k=" splits to one part and also gives
                // an empty value.
                if (keyValue.length == 2) {
                    map.put(keyValue[0], keyValue[1]);
                } else {
                    map.put(keyValue[0], "");
                }
            }
        } catch (Exception e) {
            // Any exception ends parsing, and the map built so far is returned.
            Logger.logErrorWithTag("BasicUrlUtils", e);
        }

        return map;
    }


}
