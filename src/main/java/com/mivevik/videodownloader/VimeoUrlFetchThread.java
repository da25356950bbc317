package com.mivevik.videodownloader;

import com.mivevik.vda.util.AppUtils;

/**
 * Background thread: downloads Vimeo page HTML and delegates to handleVideoSource.
 */
class VimeoUrlFetchThread extends Thread {
    final MainActivity activity;
    final String videoId;

    VimeoUrlFetchThread(MainActivity activity, String videoId) {
        this.activity = activity;
        this.videoId = videoId;
    }

    /**
     * Runs the network fetch off the UI thread, and handleVideoSource is called from this
     * background thread.
     */
    @Override
    public void run() {
        String pageHtml = AppUtils.fetchText("https://player.vimeo.com/video/" + videoId + "/");
        try {
            // Skips the 11 characters of "progressive" plus 2 more. The end is 3 characters before
            // the last "ga_account".
            int progStart = pageHtml.indexOf("progressive") + "progressive".length() + 2;
            int progEnd = pageHtml.lastIndexOf("ga_account") - 3;
            String progSection = pageHtml.substring(progStart, progEnd);
            int titleStart = pageHtml.indexOf("title");
            // The title runs from one character past "title" up to the next '<'.
            String title = pageHtml.substring(titleStart + "title".length() + 1, pageHtml.indexOf("<", titleStart + "title".length() + 1));
            String videoUrl = AppUtils.pickQualityUrl(progSection);
            activity.handleVideoSource(videoUrl, title);
        } catch (IndexOutOfBoundsException e) {
            // A page without these markers (a private or removed video, an error page or no page
            // at all) holds no video: the user is told, as for any source that gives no URL.
            activity.uiHandler.obtainMessage(3).sendToTarget();
        }
    }
}
