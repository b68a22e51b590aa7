/*
 * Holds rendered page bitmaps in an LRU cache keyed by string. Sizes are counted in kilobytes, and
 * the least recently used pages are evicted once their total passes an eighth of the maximum heap.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps rendered pages in memory, up to an eighth of the app's heap.
 */
public class BitmapCache {
    private final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // For example, a 256 MB maxMemory gives 262144 KB / 8 = 32768 KB of budget.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // This must use the same kilobyte unit as the budget. A 1080x1920 ARGB_8888 page
                // has 8294400 bytes and counts as 8100.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
