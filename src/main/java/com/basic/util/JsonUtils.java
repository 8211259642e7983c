/*
 * Converts a string map to a JSONObject. It returns null for an empty map and for any failure,
 * which is logged, so callers must handle null rather than an empty object.
 */
package com.basic.util;

import java.util.Map;

import org.json.JSONObject;

import com.basic.debug.log.Logger;
import com.basic.collection.MapUtils;

public class JsonUtils {

    public static JSONObject mapToJson(Map<String, String> map) {
        if (MapUtils.isEmpty(map)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            for (String key : map.keySet()) {
                json.put(key, MapUtils.getValue(map, key));
            }
            return json;
        } catch (Exception e) {
            Logger.logErrorWithTag("BasicJsonUtils", e);
            return null;
        }
    }


}
