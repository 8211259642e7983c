/*
 * Process-wide in-memory storage held in static fields. It has a string map where null values are
 * stored as "" and getValue never returns null. It also keeps a most-recently-used list of at most
 * 100 strings, with the newest at the end. Nothing is persisted, so both are lost when the process
 * ends.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyValueCache {
    private static HashMap<String, String> cache = new HashMap<>();
    public static ArrayList<String> recentItems = new ArrayList<>();

    /***
     * 根据键查找是否有缓存
     * @param key
     * @return
     */
    public static String getValue(String key) {
        String result = "";
        if (cache.size() == 0 || TextUtils.isEmpty(key)) {
            return result;
        }
        boolean hasValue = cache.containsKey(key);
        if (hasValue) {
            result = cache.get(key);
            if (result == null) {
                result = "";
            }
        }
        return result;
    }

    public static boolean hasValue(String key) {
        boolean hasValue = false;
        if (!TextUtils.isEmpty(key)) {
            String value = cache.get(key);
            // Unlike getValue, this treats a key stored with an empty value as absent.
            if (!TextUtils.isEmpty(value)) {
                hasValue = true;
            }
        }
        return hasValue;
    }

    /***
     * 判断某个值是否存在最近列表中
     * @param value
     * @return
     */
    public static boolean isRecent(String value){
        return !TextUtils.isEmpty(value) && recentItems.contains(value);
    }

    /***
     * 存储键和值
     * @param key
     * @param value
     */
    public static void put(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            value = "";
        }
        cache.put(key, value);
    }

    /***
     * 存储键和值
     * @param key
     */
    public static void putKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Stores the key as its own value, so hasValue(key) becomes true.
        cache.put(key, key);
    }

    public static void addRecent(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }
        // Example: at 100 entries a new item drops index 0 before appending, so the size stays
        // 100; an item already at index 3 is removed and re-appended at the end instead.
        int size = recentItems.size();
        int index = recentItems.indexOf(item);
        //最后一个不用添加了
        if (index != -1 && index + 1 == size) {
            return;
        }
        if (size < 100) {
            if (index != -1) {
                recentItems.remove(index);
            }
        } else {
            if (index == -1) {
                recentItems.remove(0);
            } else {
                recentItems.remove(index);
            }
        }
        recentItems.add(item);
    }

    /***
     * 存储定位信息
     * @param name
     * @param code
     */
    public static void putLocation(String name, String code) {
        // These values are read back with getValue("9") and getValue("10").
        put("9", name);
        put("10", code);
    }
}
