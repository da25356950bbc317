package com.mivevik.videodownloader;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Scans the chosen folders off the main thread, then shows the list in the current display mode:
 * the grid's columns (GridSpec) for mode 0, one column for the detailed rows of mode 1.
 */
class LoadVideosTask extends AsyncTask<Integer, Void, ArrayList> {
    final MyvideoActivity activity;

    LoadVideosTask(MyvideoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList doInBackground(Integer... params) {
        return activity.loadVideoList();
    }

    @Override
    protected void onPostExecute(ArrayList videos) {
        activity.videos = videos;
        activity.gridLayout.setSpanCount(activity.displayMode == 0 ? activity.gridSpec.columnCount : 1);
        // Set again so every row is made anew with the layout of the current mode.
        activity.videoList.setAdapter(activity.adapter);
        activity.hideLoading();
    }
}
