package com.mivevik.videodownloader;

/**
 * The more layout of a compact row in My Videos: opens the item menu, as the more icon does.
 */
class MoreLayoutClickListener extends MoreClickListener {

    MoreLayoutClickListener(VideoAdapter adapter, int position) {
        super(adapter, position);
    }
}
