package com.mivevik.videodownloader;

import com.mivevik.vda.worker.DownloadThread;

/**
 * Brings the drawer's downloaded list up to date when the browser comes back: it is filled again
 * from the download folders.
 */
class ResumeRunnable implements Runnable {
    final MainActivity activity;

    ResumeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.downloadedAdapter.clear();
        new DownloadThread(activity, 5, activity.uiHandler).start();
    }
}
