package com.mivevik.vda.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of a download row in the downloads drawer.
 */
class DownloadingViewHolder {
    RelativeLayout container;
    TextView name;
    ProgressBar progress;
    TextView info;
    ImageView download;
    TextView format;
}
