/*
 * Deletes the video file from a confirmation dialog's button and keeps the downloaded list in step
 * with the disk.
 */
package com.mivevik.videodownloader;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mivevik.vda.model.VideoInfo;
import com.mivevik.vda.util.Logger;
import com.hw.avv.R;

import java.io.File;

/**
 * Confirms deletion of the selected video file.
 */
class DeleteVideoClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final VideoInfo videoInfo;

    DeleteVideoClickListener(MainActivity activity, VideoInfo videoInfo) {
        this.activity = activity;
        this.videoInfo = videoInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The URL of a VideoInfo is used as a local file path here.
        File videoFile = new File(videoInfo.getUrl());
        try {
            if (videoFile.delete()) {
                // The list entry is dropped only after the file is really gone, matched by the
                // same URL, so a failed delete leaves both the file and the entry in place.
                activity.downloadedAdapter.removeVideoByUrl(videoInfo.getUrl());
                activity.downloadedAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(activity, R.string.delete_fail, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // A delete that throws, such as a SecurityException, is only logged.
            Logger.logError(MainActivity.LOG_TAG, "Delete video", e);
        }
    }
}
