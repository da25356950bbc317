package com.mivevik.vda.download.data;

import android.content.Context;

import com.mivevik.vda.database.FileCache;

/**
 * Removes the partial files of downloads that were never saved.
 */
public class DownloadCleaner {
    private final Context context;

    public DownloadCleaner(Context context) {
        this.context = context;
    }

    public void clean() {
        new FileCache(context).clear();
    }
}
