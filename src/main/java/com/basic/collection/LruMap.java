package com.basic.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * a size-bounded {@link java.util.LinkedHashMap} that drops its eldest entry once maxSize is exceeded
 */
@SuppressWarnings("all")
public class LruMap<K, V> extends LinkedHashMap<K, V> {

    private int maxSize;

    public LruMap(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
