/*
 * Loads images by URL in three tiers: the memory cache, then a file under FilePaths.imageDir named
 * by the cache key, then a Volley ImageRequest on the backup queue. The result goes to an
 * ImageView, a callback, or both. A network response is written to both caches before delivery, so
 * the same URL later hits a cache. An optional tag check lets a view that was reassigned to
 * another URL receive the placeholder instead of a stale bitmap.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import com.lorrera.recruit.support.HttpClientHolder;

public class ImageLoader {

	private static ImageLoader instance;
	private BitmapMemoryCache memoryCache = new BitmapMemoryCache(); // 内存缓存

	// 转换为单例，防止耗费多余内存

	/**
	 * 路径长度小于15时直接作为cacheKey；否则取最后一段文件名，文件名不足8位时取第8位之后的部分
	 * @param url url
	 * @return key
	 */
	public static String getCacheKey(String url) {
		if(!TextUtils.isEmpty(url)){
			int length = url.length();
			if (length < 15) {
				return url;
			} else {
				String subKey = url.substring(url.lastIndexOf("/") + 1, url.length());
				if(subKey.length()  >= 8 ){
					return subKey;
				}else{
					subKey = url.substring(8, length);
					return subKey ;
				}
			}
		}
		return "";
	}

	/**
	 * A null activity gives {0, 0}. A null or unmeasured view gives the screen size. A measured
	 * view is scaled by 1.5: 200x100 becomes 300x150.
	 */
	private int[] computeTargetSize(ImageView imageView, Activity activity) {
		int[] target = new int[] {0, 0};

		if (null == activity) {
			return target;
		}

		int width = imageView == null ? 0 : imageView.getWidth();
		int height = imageView == null ? 0 : imageView.getHeight();

		DisplayMetrics metrics = AppUtils.getDisplayMetrics(activity);
		if (width == 0 || height == 0) {
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		} else {
			width = (int) (width * 1.5);
			height = (int) (height * 1.5);
		}

		target[0] = width;
		target[1] = height;

		return target;
	}


	/**
	 * RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888. This lowers both the
	 * memory cache's byte count and the decode cost.
	 */
	private void submitNetworkRequest(final String url,
								  final ImageView imageView,
								  final int resId,
								  final int[] target,
								  final BitmapCallback callback,
								  final boolean noMatchCheck) {
			ImageRequest volleyRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					String cacheKey = getCacheKey(url);
					memoryCache.putBitmap(cacheKey, response);
					BitmapUtils.saveBitmapToFile(response, FilePaths.imageDir + "/" + cacheKey);
					deliverBitmap(imageView, noMatchCheck, callback, url, response, resId);
				}
			}, target[0], target[1], Bitmap.Config.RGB_565, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Failure still goes through deliverBitmap with null, so the placeholder is
					// shown and the callback fires with null.
					deliverBitmap(imageView, noMatchCheck, callback, url, null, resId);
				}
			});
		HttpClientHolder.getBackupClient().add(volleyRequest);
	}

	/**
	 * Created lazily under the class lock. Construction builds the memory cache, which needs
	 * AppContextHolder's context to be available.
	 */
	public static synchronized ImageLoader getInstance() {
	    if (instance == null) {
	    	instance = new ImageLoader();
	    }
	    return instance;
	}

	public interface BitmapCallback {
		public void onLoaded(Bitmap bitmap);
	}

	/**
	 * A null bitmap gives the placeholder (when there is a view and resId > 0) and a null
	 * callback. With noMatchCheck, the bitmap is used only if the view's tag string equals the
	 * URL, so callers must set that tag before loading. Otherwise the view gets the placeholder
	 * and the callback gets null.
	 */
	private void deliverBitmap(ImageView imageView, boolean noMatchCheck, BitmapCallback callback, String url, Bitmap response, int resId) {
		if (response == null) {
			if (null != imageView) {
				if (resId > 0) {
					//如果因为网络原因没有加载到图片,则设置resId为默认的代替图片
					imageView.setImageResource(resId);
				}
			}
			if (null != callback) {
				callback.onLoaded(null);
			}
		} else {
			if (noMatchCheck) {
				if (isTagMatching(imageView, url)) {
					// isTagMatching returning true guarantees imageView is non-null here.
					imageView.setImageBitmap(response);
					if (null != callback) {
						callback.onLoaded(response);
					}
				} else {
					if (null != imageView) {
						if (resId > 0) {
							imageView.setImageResource(resId);
						}
					}
					if (null != callback) {
						callback.onLoaded(null);
					}
				}
			} else {
				// Without the tag check, the callback runs before the view is set; the checked
				// branch sets the view first.
				if (null != callback) {
					callback.onLoaded(response);
				}
				if (null != imageView) {
					imageView.setImageBitmap(response);
				}
			}
		}
	}

	private boolean isTagMatching(ImageView imageview, String url) {
		// False for a null view, an empty URL or a null tag, so any of these count as a mismatch.
		return !(imageview == null || TextUtils.isEmpty(url) || imageview.getTag() == null || !imageview.getTag().toString().equals(url));
	}

	public void display(Activity activity, String url, ImageView imageview, int resIdError) {
		loadImage(activity, url, imageview, resIdError, null, false, true);
	}

	/**
	 * Both the disk lookup and the network request use the same getCacheKey value, which lets a
	 * download saved here be found later. The disk decode uses the raw view size, and
	 * fitTargetSize is passed only to that decode. A disk hit is also put into the memory cache.
	 */
	public void loadImage(Activity activity, final String url, final ImageView imageview, final int resIdError,
				   final BitmapCallback callback, final boolean noMatchCheck, boolean fitTargetSize) {
		try {
			if (activity == null) return;
			if (TextUtils.isEmpty(url)) {
				//如果url为空则不显示图片，直接返回。
				return;
			}
			String cacheKey = getCacheKey(url);
			//先从内存缓存中查找
			Bitmap cacheBitmap = memoryCache.getBitmap(cacheKey);
			if (cacheBitmap != null) {
				deliverBitmap(imageview, noMatchCheck, callback, url, cacheBitmap, resIdError);
			} else {
				//如果内存没有缓存图片，则判断手机本地文件系统上是否有这个文件
				String cacheFile = FilePaths.imageDir + "/" + cacheKey;
				int viewWidth = imageview == null ? 0 : imageview.getWidth();
				int viewHeight = imageview == null ? 0 : imageview.getHeight();
				Bitmap bmp = BitmapUtils.decodeSampledBitmap(activity, cacheFile, viewWidth, viewHeight, fitTargetSize);

				if (bmp != null) {
					memoryCache.putBitmap(cacheKey, bmp);
					deliverBitmap(imageview, noMatchCheck, callback, url, bmp, resIdError);
				} else {
					//如果本地文件系统也没有该图片，则从网络下载获取图片，然后设置到UI控件中
					int[] target = computeTargetSize(imageview, activity);
					submitNetworkRequest(url, imageview, resIdError, target, callback, noMatchCheck);
				}
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	public void displayWithFlag(Activity activity, final String url, final ImageView imageview, final int resIdError, final boolean noMatchCheck) {
		loadImage(activity, url, imageview, resIdError, null, noMatchCheck, true);
	}

	public void loadImageWithCallback(Activity activity, String url, BitmapCallback callback) {
		// No view, and a resId of -1 means no placeholder, so the result arrives only through the
		// callback.
		loadImage(activity, url, null, -1, callback, false, true);
	}
}
