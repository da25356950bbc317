/*
 * Retries the failed page when the error layout is tapped while it is visible.
 */
package com.mivevik.videodownloader;

import android.view.View;

/**
 * Retries loading when the error layout is tapped.
 */
class ReloadClickListener implements View.OnClickListener {
    final MainActivity activity;

    ReloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.errorLayout.getVisibility() == View.VISIBLE) {
            // Clearing loadFailed first lets onPageFinished keep the error layout hidden once the
            // retry finishes.
            activity.loadFailed = false;
            activity.errorLayout.setVisibility(View.GONE);
            activity.toolbarTitle.setText(activity.failedUrl);
            activity.webView.loadUrl(activity.failedUrl);
        }
    }
}
