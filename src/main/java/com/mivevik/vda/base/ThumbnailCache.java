package com.mivevik.vda.base;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * Video thumbnails kept in memory by file path, shared by every list of the app.
 */
public class ThumbnailCache {
    private static ThumbnailCache instance;
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(100);

    public static synchronized ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    public BitmapDrawable getDrawable(String path) {
        return cache.get(path);
    }

    public void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
