/*
 * Reacts to connectivity changes by updating the static download flags on MainActivity and pausing
 * or resuming all downloads. While AppUtils.isOnlyWifi holds, moving onto mobile data pauses
 * everything and asks the user. A later return to Wi-Fi resumes downloads, and so does mobile data
 * once isOnlyWifi is false.
 */
package com.mivevik.videodownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivevik.vda.util.AppUtils;

/**
 * BroadcastReceiver for network connectivity changes.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
    final MainActivity activity;

    NetworkChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Any active network sets networkConnected. No network clears it and restores every flag
        // to its default.
        if (info != null) {
            MainActivity.networkConnected = true;
            if (info.getType() == ConnectivityManager.TYPE_MOBILE && AppUtils.isOnlyWifi(activity)) {
                // mobileDataAllowed makes the pause happen once per switch: repeated mobile
                // broadcasts find it false and do nothing.
                if (MainActivity.mobileDataAllowed) {
                    MainActivity.mobileDataAllowed = false;
                    MainActivity.wifiResumeDue = true;
                    MainActivity.mobileResumeDue = true;
                    MainActivity.onMobileData = true;
                    activity.confirmMobileDownload(MainActivity.onMobileData);
                    activity.pauseAllDownloads();
                }
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE && !AppUtils.isOnlyWifi(activity)) {
                // mobileResumeDue is then cleared, so later mobile broadcasts do not resume again.
                if (MainActivity.mobileResumeDue) {
                    MainActivity.mobileDataAllowed = true;
                    MainActivity.wifiResumeDue = true;
                    MainActivity.mobileResumeDue = false;
                    MainActivity.onMobileData = true;
                    activity.resumeAllDownloads();
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI && MainActivity.wifiResumeDue) {
                // Wi-Fi resumes once per return and sets mobileResumeDue again, so a later move to
                // permitted mobile data also resumes. Other network types only set
                // networkConnected.
                MainActivity.mobileDataAllowed = true;
                MainActivity.wifiResumeDue = false;
                MainActivity.mobileResumeDue = true;
                MainActivity.onMobileData = false;
                activity.resumeAllDownloads();
            }
        } else {
            MainActivity.networkConnected = false;
            MainActivity.wifiResumeDue = true;
            MainActivity.mobileDataAllowed = true;
            MainActivity.mobileResumeDue = true;
            MainActivity.onMobileData = false;
        }
    }
}
