/*
 * Runs on the UI thread to put a newly queued download at the head of the shared pending list,
 * then refresh the downloading list, the download icon and the hint button.
 */
package com.mivevik.videodownloader;

import com.mivevik.vda.download.entities.FileInfo;
import com.mivevik.vda.util.Logger;

/**
 * Adds a new entry to the pending list and refreshes UI.
 */
class AddFileInfoTask implements Runnable {
    final MainActivity activity;
    final FileInfo fileInfo;

    AddFileInfoTask(MainActivity activity, FileInfo fileInfo) {
        this.activity = activity;
        this.fileInfo = fileInfo;
    }

    @Override
    public void run() {
        // Index 0 puts the newest entry first in the list.
        MyApplication.pendingVideos.add(0, fileInfo);
        activity.downloadingAdapter.notifyDataSetChanged();
        activity.updateDownloadIcon();
        activity.showHintButton();
        // Logs the list size next to the adapter count.
        Logger.log(MainActivity.LOG_TAG, "【" + MyApplication.pendingVideos.size() + "】:" + "【" + activity.downloadingAdapter.getCount() + "】");
    }
}
