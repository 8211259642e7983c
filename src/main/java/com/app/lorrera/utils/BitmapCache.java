/*
 * Keeps decoded bitmaps in memory, keyed by string, in an LruCache sized by byte count; empty keys
 * and null bitmaps are ignored.
 */
package com.app.lorrera.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.app.lorrera.net.AppContextHolder;

public class BitmapCache {

    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        ActivityManager am = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer division of the memory class in megabytes, e.g. 192 / 12 = 16, giving a 16 MiB
        // limit.
        int memorySize = am.getMemoryClass() / 12;
        cache = new LruCache<String, Bitmap>(memorySize * 1024 * 1024) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizing by getByteCount makes the limit a byte budget rather than an entry count.
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(key)) {
            bitmap = cache.get(key);
        }
        return bitmap;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            // Any earlier bitmap under the same key is dropped before the new one is stored.
            cache.remove(key);
            cache.put(key, bitmap);
        }
    }

}
