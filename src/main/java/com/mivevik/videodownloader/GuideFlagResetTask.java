/*
 * Sets the guide activity's exitPending flag back to false when run.
 */
package com.mivevik.videodownloader;

/**
 * Clears the guide activity's pending flag.
 */
class GuideFlagResetTask implements Runnable {
    final GuideActivity activity;

    GuideFlagResetTask(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
