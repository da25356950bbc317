package com.mivevik.videodownloader;

import android.view.View;

/**
 * The more icon of a detailed row in My Videos: opens the item menu.
 */
class MoreClickListener implements View.OnClickListener {
    final VideoAdapter adapter;
    final int position;

    MoreClickListener(VideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.showItemMenu(position);
    }
}
