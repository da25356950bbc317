/*
 * Each run starts a fresh DownloadThread for the activity, passing 5 and the activity's UI
 * handler.
 */
package com.mivevik.videodownloader;

import com.mivevik.vda.worker.DownloadThread;

/**
 * Runnable that starts a new DownloadThread.
 */
class StartWorkerRunnable implements Runnable {
    final MainActivity activity;

    StartWorkerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new DownloadThread(activity, 5, activity.uiHandler).start();
    }
}
