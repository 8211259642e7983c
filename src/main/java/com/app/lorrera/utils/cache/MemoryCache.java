/*
 * Stores values in one static HashMap shared by all callers and subclasses; get casts to the
 * caller's type and returns the default for absent or null entries.
 */
package com.app.lorrera.utils.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存基类
 */
public class MemoryCache {
    private static Map<String, Object> values = new HashMap<>();

    public static <T> T get(String key, T defaultValue) {
        Object value = values.get(key);
        if (value == null) {
            return defaultValue;
        }

        return (T)value;
    }

    public static <T> void put(String key, T value) {
        values.put(key, value);
    }
}
