package com.mivevik.videodownloader;

import android.content.DialogInterface;

/**
 * OK of My Videos' delete prompt: deletes the video at the position.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final MyvideoActivity activity;
    final int position;

    DeleteConfirmListener(MyvideoActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteVideo(position);
    }
}
