/*
 * Runs off the main thread: it lists the files of each folder SettingsStore holds, orders them
 * with FileSortComparator and builds VideoInfo objects for at most count of them. The handler's
 * thread receives that list as the message's obj.
 */
package com.mivevik.vda.worker;

import android.content.Context;
import android.os.Handler;

import com.mivevik.videodownloader.FileSortComparator;
import com.mivevik.videodownloader.MyApplication;
import com.mivevik.vda.model.VideoInfo;
import com.mivevik.vda.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Scans the registered download folders and sends the newest videos, newest first, to the
 * handler as message 1.
 */
public class DownloadThread extends Thread {
    private final Context context;
    private final int count;
    private final Handler handler;

    public DownloadThread(Context context, int count, Handler handler) {
        this.context = context;
        this.count = count;
        this.handler = handler;
    }

    @Override
    public void run() {
        ArrayList<File> files = new ArrayList<File>();
        for (String dir : MyApplication.getSettingsStore().getDownloadDirs()) {
            File[] list = new File(dir).listFiles();
            // listFiles gives null for a folder that is missing or cannot be read, and that folder
            // is skipped.
            if (list == null) {
                continue;
            }
            for (File file : list) {
                // Only plain files directly inside each folder are taken; subfolders, such as the
                // temp folder of partial downloads, are not scanned.
                if (file.isFile() && !file.getName().equals("temp")) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new FileSortComparator(context));

        ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
        // With count 0 or less the list is empty but is still sent.
        for (int i = 0; i < files.size() && i < count; i++) {
            File file = files.get(i);
            videos.add(new VideoInfo(file.getName(), file.getAbsolutePath(), file.lastModified() + "",
                    file.getParent(), AppUtils.formatSize(file.length())));
        }
        handler.obtainMessage(1, videos).sendToTarget();
    }
}
