/*
 * Null-tolerant map reads: isEmpty treats null and empty maps alike, getValue returns null for an
 * empty map or a null key without calling get, and getString turns any absent or blank-rendering
 * value into "" so callers never receive null.
 */
package com.basic.collection;

import android.text.TextUtils;

import java.util.Map;

@SuppressWarnings("all")
public class MapUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        if (map == null || map.size() == 0) {
            return true;
        }
        return false;
    }

    public static <T, V> V getValue(Map<T, V> map, T key) {
        if (isEmpty(map) || key == null) {
            return null;
        } else {
            return map.get(key);
        }
    }

    public static <T, V> String getString(Map<T, V> map, T key) {
        Object object = getValue(map, key);
        if (object == null || TextUtils.isEmpty(object.toString())) {
            return "";
        } else {
            return object.toString();
        }
    }
}
