/*
 * Holds the views of one video row, looked up once when the row is created.
 */
package com.mivevik.videodownloader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hw.avv.R;

class VideoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Gives access to the activity's displayMode, which the constructor reads once.
     */
    final VideoAdapter adapter;
    final ImageView playView;
    final ImageView thumbView;
    ImageView moreView;
    /**
     * Its visibility and checked state are reset on every bind.
     */
    CheckBox selectBox;

    final TextView nameView;
    final TextView kindView;
    /**
     * Set only when displayMode is 1, otherwise null.
     */
    TextView timeView;
    TextView sizeView;
    /**
     * Set only when displayMode is not 1, otherwise null.
     */
    LinearLayout moreLayout;

    boolean selected;

    public VideoViewHolder(VideoAdapter a, View itemView) {
        super(itemView);
        adapter = a;
        playView = (ImageView) itemView
                .findViewById(R.id.iv_video_play);
        thumbView = (ImageView) itemView
                .findViewById(R.id.iv_video_thumb);
        moreView = (ImageView) itemView
                .findViewById(R.id.iv_video_more);
        selectBox = (CheckBox) itemView
                .findViewById(R.id.iv_video_select);
        nameView = (TextView) itemView
                .findViewById(R.id.tv_video_name);
        kindView = (TextView) itemView
                .findViewById(R.id.tv_video_kind);
        selected = false;
        // The mode must be the one createVideoViewHolder used to inflate the row, since each
        // branch looks up views for one layout.
        if (adapter.activity.displayMode == 1) {
            timeView = (TextView) itemView
                    .findViewById(R.id.tv_video_time);
            sizeView = (TextView) itemView
                    .findViewById(R.id.tv_video_size);
        } else {
            moreLayout = (LinearLayout) itemView
                    .findViewById(R.id.iv_video_more_layout);
        }
    }
}
