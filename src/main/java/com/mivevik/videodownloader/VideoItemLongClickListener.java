/*
 * Starts selection mode from a long press: it vibrates for 20 ms, marks the pressed video
 * selected, shows the selection buttons and rebinds the rows so the checkboxes appear.
 */
package com.mivevik.videodownloader;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnLongClickListener;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.mivevik.vda.model.VideoInfo;

class VideoItemLongClickListener implements OnLongClickListener {

    final VideoAdapter adapter;
    final VideoViewHolder holder;
    final VideoInfo info;
    final int position;
    
    VideoItemLongClickListener(VideoAdapter a, VideoViewHolder h, VideoInfo i, int p) {
        adapter = a;
        holder = h;
        info = i;
        position = p;
    }
    @Override
    public boolean onLongClick(View v) {
        MyApplication.getTracker().send(new EventBuilder()
                .setCategory("MyVideoActivity").setAction("onLongClick")
                .setLabel("ivSelect:" + holder.selectBox.isChecked())
                .build());
        ((Vibrator) adapter.activity
                .getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
        // The flag is set before rebinding because bindVideoViewHolder reads selectionMode and
        // isShow to draw the boxes.
        adapter.activity.selectionMode = true;
        info.setIsShow(true);
        adapter.activity.toggleSelection(position, true);
        adapter.activity.showSelectionButtons();
        adapter.notifyDataSetChanged();
        // Returning true consumes the press so no ordinary click follows.
        return true;
    }

}
