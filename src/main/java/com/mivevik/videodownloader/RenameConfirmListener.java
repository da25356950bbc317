/*
 * Renames a downloaded video when the rename dialog is confirmed: it builds the new file name from
 * the input, moves the file within its folder, and on success updates the matching adapter row;
 * otherwise a toast reports failure. Every path closes the dialog, and all but the unchanged-name
 * return also hide the keyboard.
 */
package com.mivevik.videodownloader;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.mivevik.vda.model.VideoInfo;
import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.Logger;
import com.hw.avv.R;

import java.io.File;

class RenameConfirmListener implements OnClickListener {
    final MyvideoActivity activity;
    final EditText input;
    final VideoInfo info;
    
    RenameConfirmListener(MyvideoActivity a, EditText i, VideoInfo d) {
        activity = a;
        input = i;
        info = d;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        String newTitle = input.getText().toString();
        // Adds the extension unless the entry is empty or already has it: "trip" becomes
        // "trip.mp4", and "trip.mp4" stays as it is.
        if (!newTitle.isEmpty() && !newTitle.endsWith(".mp4")) {
            newTitle = newTitle + ".mp4";
        }
        // An unchanged name closes the dialog without touching the file.
        if (newTitle.equals(info.getTitle())) {
            dialog.dismiss();
            return;
        }
        File from = new File(info.getUrl());
        File to = new File(info.getFolder(), newTitle);
        boolean success = false;
        // A missing source file, or a name another file has, is not renamed, so success stays
        // false and the failure toast shows.
        if (from.exists() && !to.exists())
            success = from.renameTo(to);

        Logger.log(activity.TAG,
                "change name" + success + " from " + info.getUrl() + " to "
                        + to.getAbsolutePath());
        if (success) {
            // The old path is the key the adapter uses to find the entry.
            activity.adapter.updateVideo(info.getUrl(), to.getAbsolutePath(),
                    newTitle);
        } else {
            Toast.makeText(activity, R.string.change_failed,
                    Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();
        AppUtils.setInputAlwaysHidden(activity);
    }
}
