package com.mivevik.vda.database;

import android.content.Context;

import com.mivevik.vda.util.AppUtils;

import java.io.File;

/**
 * Where downloads are written while they run: the "temp" folder inside the download folder, one
 * partial file a download id. My Videos leaves this folder out of its lists.
 */
public class FileCache {
    private final File dir;

    public FileCache(Context context) {
        dir = new File(AppUtils.getDownloadDir(context), "temp");
        dir.mkdirs();
    }

    public File partialFile(int id) {
        return new File(dir, id + ".part");
    }

    /**
     * Deletes every partial file.
     */
    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
