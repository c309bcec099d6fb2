package com.dalvifen.jkcz.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by URL in memory, bounded to an eighth of the app's memory class by byte count; the
 * least recently used go first.
 */
public class ImageMemoryCache {
    private final LruCache<String, Bitmap> mCache;

    public ImageMemoryCache(Context context) {
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        mCache = new LruCache<String, Bitmap>(memClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap getBitmapFromCache(String url) {
        return url == null ? null : mCache.get(url);
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            mCache.put(url, bitmap);
        }
    }

    public void removeBitmap(String url) {
        if (url != null) {
            mCache.remove(url);
        }
    }

    public void clearCache() {
        mCache.evictAll();
    }
}
