/*
 * Renames a downloaded video to the text in a dialog field. The file stays in its folder, and the
 * downloaded list changes only when the file system rename works.
 */
package com.mivevik.videodownloader;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.mivevik.vda.model.VideoInfo;
import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.Logger;
import com.hw.avv.R;

import java.io.File;

/**
 * Confirms renaming the selected video file.
 */
class RenameVideoClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final EditText nameField;
    final VideoInfo videoInfo;

    RenameVideoClickListener(MainActivity activity, EditText nameField, VideoInfo videoInfo) {
        this.activity = activity;
        this.nameField = nameField;
        this.videoInfo = videoInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newFileName = nameField.getText().toString();
        // Adds .mp4 unless the name already ends with it: "clip" becomes "clip.mp4". The check is
        // case-sensitive, so "clip.MP4" becomes "clip.MP4.mp4", and an empty name stays empty.
        if (!newFileName.isEmpty() && !newFileName.endsWith(".mp4")) {
            newFileName = newFileName + ".mp4";
        }
        // An unchanged name closes the dialog without touching the file or hiding the keyboard.
        if (newFileName.equals(videoInfo.getTitle())) {
            dialog.dismiss();
            return;
        }
        File currentFile = new File(videoInfo.getUrl());
        // The new file sits in the video's folder, under the new name.
        File newFile = new File(videoInfo.getFolder(), newFileName);
        boolean success = false;
        // Rename is attempted only if the source exists and no file has the new name. Otherwise
        // success stays false and the failure toast appears.
        if (currentFile.exists() && !newFile.exists()) {
            success = currentFile.renameTo(newFile);
        }
        Logger.log(MainActivity.LOG_TAG, "change name" + success + " from " + videoInfo.getUrl() + " to " + newFile.getAbsolutePath());
        if (success) {
            // The adapter gets the old path, the new absolute path and the new name.
            activity.downloadedAdapter.renameVideo(videoInfo.getUrl(), newFile.getAbsolutePath(), newFileName);
        } else {
            Toast.makeText(activity,
                    R.string.change_failed, Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();
        AppUtils.setInputAlwaysHidden(activity);
    }
}
