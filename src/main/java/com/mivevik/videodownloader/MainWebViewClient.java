/*
 * Hooks the activity's WebView. It watches loaded resources for beacons that name a content id and
 * passes that id to fetchVimeoVideo, and shows the loading URL in the toolbar. On each finished
 * page it records history, handles direct .mp4 and .3gp links, and shows or hides the error layout
 * from the shared loadFailed and networkConnected flags. Load errors reach showLoadError through
 * one callback or the other, depending on the platform level.
 */
package com.mivevik.videodownloader;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.Logger;
import com.mivevik.vda.web.PageUrls;

/**
 * WebViewClient handling resource intercepts, page lifecycle callbacks.
 */
class MainWebViewClient extends WebViewClient {
    final MainActivity activity;

    MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Uses only beacons with ns_st_ec=1. The id is the ns_st_ci value up to the next '&' or the
        // end, e.g. "ns_st_ci=123&x" and "ns_st_ci=123" give "123".
        if (url.contains("https://sb.scorecardresearch.com/") && url.contains("ns_st_ec=1")) {
            Logger.log(MainActivity.LOG_TAG, "onLoadResource:" + url);
            // Searching for '&' from the ns_st_ci= position keeps earlier parameters from ending
            // the id.
            int idEnd = url.indexOf("&", url.indexOf("ns_st_ci="));
            String contentId = url.substring(
                    url.indexOf("ns_st_ci=") + "ns_st_ci=".length(),
                    idEnd < 0 ? url.length() : idEnd);
            activity.fetchVimeoVideo(contentId);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every link itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.log(MainActivity.LOG_TAG, "onPageFinished " + url);
        Log.i("wyl", "view" + view);

        // The note page only clears the title. A non-empty URL outside youtube.com gets full
        // handling. Otherwise the title is reset, and a youtube.com page also loads the note page.
        if (url.equals(activity.noteUrl)) {
            activity.toolbarTitle.setText("");
        } else if (!url.contains("youtube.com") && !url.isEmpty()) {
            // On mobile data the user is asked for confirmation again each time such a page
            // finishes.
            if (MainActivity.onMobileData) {
                activity.confirmMobileDownload(MainActivity.onMobileData);
            }

            activity.webView.loadUrl(PageUrls.getDefaultUrl());
            // about:blank does not overwrite errorUrl and lastTitle.
            if (!url.equals("about:blank")) {
                activity.errorUrl = view.getUrl();
                activity.lastTitle = view.getTitle();
                MyApplication.getDataStore().addHistory(view.getTitle(), url, view.getFavicon());
            }
            // A URL naming an .mp4 or .3gp file is treated as the video itself, titled with the
            // page title; otherwise the error layout follows loadFailed.
            if (url.contains(".mp4") || url.contains(".3gp")) {
                activity.handleVideoSource(url, view.getTitle());
            } else if (!activity.loadFailed) {
                activity.errorLayout.setVisibility(View.GONE);
            } else {
                activity.errorLayout.setVisibility(View.VISIBLE);
            }
            // While networkConnected is set, loadFailed is cleared after each finished page.
            if (MainActivity.networkConnected) {
                activity.loadFailed = false;
            }
        } else {
            if (url.contains("youtube.com")) {
                activity.webView.loadUrl(activity.noteUrl);
            }
            activity.resetToolbarTitle();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log(MainActivity.LOG_TAG, "onPageStarted:" + url);
        if (url.contains("vuclip.com") && AppUtils.isVideoUrl(url)) {
            activity.handleVideoSource(url, view.getTitle());
        }
        // The toolbar shows the raw URL while loading; onPageFinished may later clear or reset it.
        activity.toolbarTitle.setText(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older callback serves only devices below Android M and the request-based one serves
        // M and up, so each error is shown once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            activity.showLoadError(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            activity.showLoadError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }
}
