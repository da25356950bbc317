package com.mivevik.vda.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of a downloaded row in the downloads drawer.
 */
class DownloadedViewHolder {
    RelativeLayout container;
    ImageView icon;
    TextView title;
    TextView time;
    TextView size;
    ImageView option;
}
