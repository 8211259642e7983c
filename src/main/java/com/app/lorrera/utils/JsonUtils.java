/*
 * Reads, edits, joins and converts org.json arrays and objects for the rest of the app. The insert
 * and remove helpers sometimes change the array they are given and sometimes return a new one:
 * inserting at or past the end, and removing on KitKat or later, change the argument in place. The
 * join helpers build delimited strings from one field of each element. The converters map between
 * JSONArray, JSONObject, List and HashMap. Most failures are caught, and the caller gets null or
 * an empty or partial value instead of an exception.
 */
package com.app.lorrera.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * Json工具类
 */
public class JsonUtils {
    /**
     * 在固定位置插入一个JSONObject
     *
     * @param index            第几个位置 注：从0开始
     * @param sourceJsonArray  源json
     * @param targetJsonObject 要插入的json
     * @return
     */
    public static JSONArray insertJsonObject(int index, JSONArray sourceJsonArray, JSONObject targetJsonObject) {
        JSONArray jsonArray = null;
        try {
            // An index at or past the end appends to the source array itself and returns it. For
            // example, with length 3 and index 5, the target goes to position 3.
            if (index >= sourceJsonArray.length()) {
                jsonArray = sourceJsonArray.put(targetJsonObject);
            } else {
                // Otherwise a new array is built, with the target placed just before the element
                // at the index. For example, [a,b,c] with index 1 becomes [a,t,b,c].
                jsonArray = new JSONArray();
                for (int i = 0; i < sourceJsonArray.length(); i++) {
                    if (i == index) {
                        jsonArray.put(targetJsonObject);
                    }
                    // Elements are copied through optJSONObject, so only JSONObject elements keep
                    // their value.
                    jsonArray.put(sourceJsonArray.optJSONObject(i));
                }
            }

        } catch (Exception e) {
            // The exception is only read, not logged; if it happens before jsonArray is assigned,
            // such as with a null source, the method returns null.
            e.getLocalizedMessage();
        }
        return jsonArray;
    }

    /**
     * 移除指定位置的对象
     *
     * @param index 位置
     * @param json  JOSN数组
     * @return
     */
    public static JSONArray removeAt(JSONArray json, int index) {
        JSONArray newJsons = null;
        // A null array or an out-of-range index returns null, not the unchanged array.
        if (index < 0 || json == null || index >= json.length()) {
            return null;
        }
        // JSONArray.remove exists from API 19 (KITKAT). There it changes the given array and
        // returns that same array; older devices get a new copy that skips the index.
        boolean isRemoved = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            json.remove(index);
        } else {
            newJsons = new JSONArray();
            for (int i = 0; i < json.length(); i++) {
                if (i == index) continue;
                newJsons.put(json.optJSONObject(i));
            }
        }
        return isRemoved ? json : newJsons;
    }

    /**
     * 移除JSON对象
     *
     * @param json  JOSN对象
     * @param key   键
     * @param value 值
     * @return
     */
    public static JSONArray removeWhereFieldEquals(JSONArray json, String key, String value) {
        JSONArray newJsons = null;
        // A null array or an empty key or value returns null.
        if (json == null || json.length() < 0 || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return null;
        }
        boolean isRemoved = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (!isRemoved) {
            newJsons = new JSONArray();
        }
        for (int i = 0; i < json.length(); i++) {
            JSONObject obj = json.optJSONObject(i);
            // optString gives "" for a missing key, and value is never empty here, so elements
            // without the key are never removed.
            boolean equals = obj.optString(key).equals(value);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!equals) continue;
                // Removing shifts later elements down by one, so i is stepped back to test the
                // element that moved into slot i. For example, [x,x,y] matching x removes both x
                // elements.
                json.remove(i);
                i--;
            } else {
                if (equals) continue;
                newJsons.put(obj);
            }
        }
        return isRemoved ? json : newJsons;
    }

    /**
     * 连接JSONArray里的某个字段
     *
     * @param json   JSONArray
     * @param spacer 连接符号 如逗号
     * @param field  字段名
     * @return 连接后的字符串
     */
    public static String joinField(JSONArray json, String spacer, String field) {
        String value = "";
        try {
            // A null or empty array, or an empty field name, gives "". getString throws on a
            // missing field, and the catch then returns whatever was joined so far.
            if (json != null && json.length() > 0 && !TextUtils.isEmpty(field)) {
                for (int i = 0; i < json.length(); ++i) {
                    JSONObject object = json.getJSONObject(i);
                    String item = object.getString(field);
                    // The last element gets no spacer. For example, a, b, c with "," gives
                    // "a,b,c".
                    if (i == json.length() - 1) {
                        value = value + item;
                    } else {
                        value = value + item + spacer;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return value;
    }

    /**
     * 提取JSONArray里两个字段组成的字符串数组
     *
     * @param json         JSONArray
     * @param fstSpacer    第一个字段的连接符号 如逗号
     * @param fstFieldName 第一个字段的字段名
     * @param sndSpacer    第二个字段的连接符号
     * @param sndFieldName 第二个字段的字段名
     * @return 元素string[]  其中第一个为第一个字段 第二个为第二个字段    返回 null  表示异常
     */
    public static String[] joinFieldPairs(JSONArray json, String fstSpacer, String fstFieldName, String sndSpacer, String sndFieldName) {
        String[] strings = null;
        try {
            if (json != null && json.length() > 0 && !TextUtils.isEmpty(fstFieldName) && !TextUtils.isEmpty(sndFieldName)) {
                String fstValue = "";
                String sndValue = "";
                for (int i = 0; i < json.length(); ++i) {
                    JSONObject object = json.getJSONObject(i);
                    String fstItem = object.getString(fstFieldName);
                    String sndItem = object.getString(sndFieldName);
                    if (i == json.length() - 1) {
                        fstValue = fstValue + fstItem;
                        sndValue = sndValue + sndItem;
                    } else {
                        fstValue = fstValue + fstItem + fstSpacer;
                        sndValue = sndValue + sndItem + sndSpacer;
                    }
                }
                // The array is only created after every element supplies both fields, so any
                // missing field, or invalid input, returns null.
                strings = new String[]{fstValue, sndValue};
            }

        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return strings;
    }

    /**
     * 连接字典里的"code"字段
     *
     * @param json   字典
     * @param spacer 连接符号 如逗号
     * @return 连接后的字符串
     */
    public static String joinCodes(JSONArray json, String spacer) {
        String value = "";
        try {
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); ++i) {
                    JSONObject object = json.getJSONObject(i);
                    // An empty or missing "code" falls back to "name". If both are missing, the
                    // segment is empty, for example "a,,c".
                    String item = object.optString("code");
                    if (TextUtils.isEmpty(item)) {
                        item = object.optString("name");
                    }
                    if (i == json.length() - 1) {
                        value = value + item;
                    } else {
                        value = value + item + spacer;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return value;
    }

    /**
     * 从字典数组转到对象数组
     *
     * @param json JSONArray
     * @param <T>  Json字典的目标对象类型
     * @return
     */
    public static <T> List<T> toList(JSONArray json) {
        List<T> values = new ArrayList<T>();
        if (json != null && json.length() != 0) {
            for (int i = 0; i < json.length(); i++) {
                // The cast is unchecked and values are not converted, so a wrong T only fails with
                // ClassCastException where an element is used.
                values.add((T) json.opt(i));
            }
        }
        return values;
    }

    /**
     * 从字典转到映射
     *
     * @param json JSONObject
     * @return 失败为null
     */
    public static HashMap<String, String> toStringMap(JSONObject json) {
        if (json != null) {
            try {
                HashMap<String, String> value_params = new HashMap<>();
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // optString turns non-string values into text, so nested objects and arrays
                    // are stored as their JSON text. An empty object gives an empty map; only a
                    // null input or an exception gives null.
                    value_params.put(key, json.optString(key));
                }
                return value_params;
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
        return null;
    }

    /**
     * 从JSONObject列表转到JSONArray
     *
     * @param objs JSONObject列表
     * @return JSONArray
     */
    public static JSONArray toJsonArray(List<JSONObject> objs) {
        // Always returns a non-null array, which is empty for a null or empty list.
        JSONArray json = new JSONArray();
        if (objs != null && objs.size() != 0) {
            for (JSONObject obj : objs) {
                json.put(obj);
            }
        }
        return json;
    }

    /**
     * 从映射转到字典
     *
     * @param params 映射
     * @return 失败为null
     */
    public static JSONObject toJsonObject(HashMap<String, String> params) {
        // An empty map returns null, not an empty object. A null key makes put throw, which is
        // caught and also returns null.
        if (params != null && params.size() != 0) {
            try {
                JSONObject json = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
                return json;
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
        return null;
    }
}
