/*
 * Handles a tap on a video row: outside selection mode it plays the video, and inside it flips the
 * row's selection and rebinds all rows.
 */
package com.mivevik.videodownloader;

import android.view.View;
import android.view.View.OnClickListener;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.mivevik.vda.model.VideoInfo;

class VideoItemClickListener implements OnClickListener {

    final int position;
    final VideoViewHolder holder;
    final VideoAdapter adapter;
    final VideoInfo info;
    
    VideoItemClickListener(VideoAdapter a, int pos, VideoViewHolder h, VideoInfo i) {
        adapter = a;
        position = pos;
        holder = h;
        info = i;
    }
    
    @Override
    public void onClick(View v) {
        if (!adapter.activity.selectionMode) {
            MyApplication.getTracker().send(new EventBuilder()
                    .setCategory("MyVideoActivity").setAction("onClick")
                    .setLabel("play").build());
            adapter.activity.playVideo(position);
        } else {
            MyApplication.getTracker().send(new EventBuilder()
                    .setCategory("MyVideoActivity")
                    .setAction("onClickAfterLongClick")
                    .setLabel("ivSelect:" + holder.selectBox.isChecked())
                    .build());

            // The box is checked exactly when info's isShow flag is set, so its state tells which
            // way to flip; the flag and the activity's selection are updated together.
            if (holder.selectBox.isChecked()) {
                info.setIsShow(false);
                adapter.activity.toggleSelection(position, false);
            } else {
                info.setIsShow(true);
                adapter.activity.toggleSelection(position, true);
            }
            // Rebinding redraws the box from the new flag.
            adapter.notifyDataSetChanged();
        }
    }
}
