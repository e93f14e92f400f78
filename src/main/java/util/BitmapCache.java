package util;

import app.util.BitmapMemoryCache;

/**
 * The same bitmap memory cache as ImageLruCache, under the name the clock player uses.
 */
public final class BitmapCache {

	private static final BitmapCache INSTANCE = new BitmapCache();

	public final BitmapMemoryCache bitmaps = ImageLruCache.getInstance().memoryCache;

	private BitmapCache() {
	}

	public static BitmapCache getInstance() {
		return INSTANCE;
	}
}
