/*
 * Keeps decoded bitmaps in memory under string keys, bounded by the total bytes of their pixels
 * rather than by the number of entries. The map is access-ordered, so its iterator starts at the
 * least recently used entry. put adds the new bitmap's bytes and then evicts from the front until
 * the total fits, while remove subtracts. currentSize only changes inside blocks synchronized on
 * the map.
 */
package app.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BitmapMemoryCache {
    long currentSize = 0;
    long maxSize = 1000000;
    /**
     * The third constructor argument turns on access order, so each get moves its entry to the end
     * and eviction starts with the entry used longest ago.
     */
    Map<String, Bitmap> entries = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));

    public BitmapMemoryCache()
    {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The limit is one sixteenth of the heap ceiling; for example, a 256 MB maximum heap gives
        // 16 MB.
        this.maxSize = maxMemory/16L;
    }

    public final Bitmap get(String key) {
        try {
            return !entries.containsKey(key) ? null : entries.get(key);
        } catch (NullPointerException ex) {
            Log.e("MemoryCache", ex.getMessage());
            return null;
        }
    }

    /** Adds a bitmap and drops the least recently used ones while the cache is over its limit. */
    public final void put(String key, Bitmap bitmap) {
        synchronized (entries) {
            Bitmap old = entries.put(key, bitmap);
            // Subtracting the replaced bitmap's bytes keeps the total right when a key is stored
            // again.
            currentSize += byteCount(bitmap) - byteCount(old);
            Iterator<Map.Entry<String, Bitmap>> it = entries.entrySet().iterator();
            // If the new bitmap alone exceeds maxSize, the loop empties the map, and that bitmap
            // is removed as well.
            while (currentSize > maxSize && it.hasNext()) {
                currentSize -= byteCount(it.next().getValue());
                it.remove();
            }
        }
    }

    public final void remove(String key) {
        synchronized (entries) {
            currentSize -= byteCount(entries.remove(key));
        }
    }

    /** A null bitmap (a failed decode that callers still store) takes no room. */
    private static long byteCount(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getByteCount();
    }
}
