/*
 * Lazily creates one shared LRU cache on the first getInstance call; the call is synchronized so
 * that concurrent callers get the same instance.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of thumbnails, keyed by file path, sized to an eighth of the heap.
 */
public class BitmapCache {

	private static BitmapCache instance;

	private final LruCache<String, Bitmap> memCache;

	private BitmapCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// The budget and the entry sizes are both in KB. Example: a 256 MB heap gives 262144 KB,
		// so the budget is 32768 KB, and a 512x512 ARGB_8888 bitmap counts as 1024.
		memCache = new LruCache<String, Bitmap>(maxKb / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : memCache.get(key);
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			memCache.put(key, bitmap);
		}
	}
}
