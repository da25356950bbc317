package com.mivevik.videodownloader;

import android.media.MediaPlayer;

/**
 * Once the video is prepared: closes the buffering dialog and plays.
 */
class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final PlayerActivity activity;

    PlayerPreparedListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.bufferDialog.dismiss();
        activity.videoView.start();
    }
}
