package com.mivevik.videodownloader;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the grid's spacing (GridSpec, in dp) around each cell of My Videos.
 */
class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    final MyvideoActivity activity;

    GridSpacingDecoration(MyvideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = (int) (activity.gridSpec.spacing * activity.getResources().getDisplayMetrics().density / 2);
        outRect.set(half, half, half, half);
    }
}
