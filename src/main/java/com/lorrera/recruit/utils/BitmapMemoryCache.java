/*
 * Keeps decoded bitmaps in memory under string keys in an LRU cache whose budget is measured in
 * bytes. The budget is one eighth of the per-app memory class that ActivityManager reports.
 */
package com.lorrera.recruit.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.lorrera.recruit.support.AppContextHolder;

public class BitmapMemoryCache {
	
	private LruCache<String, Bitmap> cache;
	
	public BitmapMemoryCache() {
		ActivityManager activityManager = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = activityManager.getMemoryClass();
		// getMemoryClass is in megabytes, and integer division truncates: 256 gives 32, so 32 *
		// 1024 * 1024 bytes. Any class below 8 gives a zero budget.
		int maxSize = memoryClass / 8;
		cache = new LruCache<String, Bitmap>(maxSize * 1024 * 1024) {
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
			}

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Returning the byte count makes the budget passed to the constructor a byte total
				// rather than an entry count, so both must stay in the same unit.
				return value.getByteCount();
			}
		};
	}
	
	public Bitmap getBitmap(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return cache.get(key);
	}
	
	public void putBitmap(String key, Bitmap value) {
		// Empty keys and null bitmaps are ignored. Lookups reject empty keys the same way.
		if(TextUtils.isEmpty(key) || value == null) return;
		cache.remove(key);
		cache.put(key, value);
	}
}
