/*
 * Sleeps three seconds on its own thread, then hands the file info to the activity's UI handler as
 * message 2.
 */
package com.mivevik.videodownloader;

import com.mivevik.vda.download.entities.FileInfo;

/**
 * Waits 3 seconds before sending a message to the UI handler.
 */
class DelayedMessageTask implements Runnable {
    final MainActivity activity;
    final FileInfo fileInfo;

    DelayedMessageTask(MainActivity activity, FileInfo fileInfo) {
        this.activity = activity;
        this.fileInfo = fileInfo;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000L);
            activity.uiHandler.obtainMessage(2, fileInfo).sendToTarget();
        } catch (InterruptedException e) {
            // An interrupted sleep only prints the trace, and the message is then never sent.
            e.printStackTrace();
        }
    }
}
