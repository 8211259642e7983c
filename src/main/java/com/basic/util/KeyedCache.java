/*
 * Process-wide cache of Long values by integer id, held in an LruMap built with 100, plus a
 * grouping of ids under string keys so a whole group can be removed at once.
 */
package com.basic.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.basic.collection.LruMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class KeyedCache {
    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final KeyedCache INSTANCE = new KeyedCache();
    }

    public static KeyedCache getInstance() {
        return KeyedCache.SingletonHolder.INSTANCE;
    }

    private KeyedCache() {
    }

    private LruMap<Integer, Long> cache = new LruMap<>(100);
    private Map<String, List<Integer>> idsByKey = new HashMap<>();

    /**
     * Removes every cached id listed under the key, then the key's group. An empty or unknown key
     * does nothing.
     */
    public void removeByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<Integer> ids = idsByKey.get(key);
        if (ids != null) {
            for (int id : ids) {
                cache.remove(Integer.valueOf(id));
            }
            idsByKey.remove(key);
        }
    }

}
