package util;

import app.util.BitmapMemoryCache;

/**
 * The app's one bitmap memory cache, shared by the player elements.
 */
public final class ImageLruCache {

	private static final ImageLruCache INSTANCE = new ImageLruCache();

	public final BitmapMemoryCache memoryCache = new BitmapMemoryCache();

	private ImageLruCache() {
	}

	public static ImageLruCache getInstance() {
		return INSTANCE;
	}
}
