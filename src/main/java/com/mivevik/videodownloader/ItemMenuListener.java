/*
 * Handles a choice in a video's item menu dialog: it logs the chosen entry's label, then maps the
 * index to play, rename, share, confirm-delete or select on MyvideoActivity for the stored row
 * position.
 */
package com.mivevik.videodownloader;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;

class ItemMenuListener implements OnClickListener {
    final MyvideoActivity activity;
    /**
     * Labels indexed the same way as the dialog entries, so items[which] names the action taken.
     */
    final String[] items;
    final int position;
    
    ItemMenuListener(MyvideoActivity a, String[] names, int p) {
        activity = a;
        items = names;
        position = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyApplication.getTracker().send(new EventBuilder()
                .setCategory("MyVideoActivity").setAction("onPopwindow")
                .setLabel(items[which]).build());
        switch (which) {
        case 0:
            activity.playVideo(position);
            break;
        case 1:
            activity.renameVideo(position);
            break;
        case 2:
            activity.shareVideo(position);
            break;
        case 3:
            activity.confirmDelete(position);
            break;
        case 4:
            activity.selectVideo(position);
            break;
        // Indexes past 4 do nothing.
        default:
            break;
        }
    }
}
