/*
 * Mirrors WebView load progress in the activity's progress bar.
 */
package com.mivevik.videodownloader;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that updates the loading progress bar.
 */
class WebProgressChromeClient extends WebChromeClient {
    final MainActivity activity;

    WebProgressChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.loadingProgress.setProgress(newProgress);
        // Below 100 the bar stays visible. At 100 it is reset to 0 and hidden, so the next load
        // starts from an empty bar instead of a full one.
        if (newProgress < 100) {
            activity.loadingProgress.setVisibility(View.VISIBLE);
        } else {
            activity.loadingProgress.setProgress(0);
            activity.loadingProgress.setVisibility(View.GONE);
        }
    }
}
