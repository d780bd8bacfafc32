package com.evnozo.Interlocution.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** The app's bitmap cache, set up at start: a memory cache of the given size in KB. */
public class ImageCache {

    public enum CacheType {
        MEMORY
    }

    private static final ImageCache INSTANCE = new ImageCache();

    private LruCache<String, Bitmap> memoryCache;

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /** dir, format and quality are for a disk cache, which the MEMORY type does not keep. */
    public void init(Context context, String dir, int sizeKb, Bitmap.CompressFormat format, int quality, CacheType type) {
        memoryCache = new LruCache<String, Bitmap>(sizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }
}
