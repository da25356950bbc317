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
        NetworkInfo info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        // Any active network sets pendingShare. No network clears it and restores every flag to
        // its default.
        if (info != null) {
            MainActivity.pendingShare = true;
            // Mobile with wifi-only set pauses downloads once. mobileDataAllowed stops repeat
            // broadcasts from pausing again.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE && AppUtils.isOnlyWifi((Context) activity)) {
                if (MainActivity.mobileDataAllowed) {
                    MainActivity.mobileDataAllowed = false;
                    MainActivity.showHints = true;
                    MainActivity.notifyEnabled = true;
                    MainActivity.downloadAllowed = true;
                    activity.confirmMobileDownload(MainActivity.downloadAllowed);
                    activity.pauseAllDownloads();
                }
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE && !AppUtils.isOnlyWifi((Context) activity)) {
                if (MainActivity.notifyEnabled) {
                    MainActivity.mobileDataAllowed = true;
                    MainActivity.showHints = true;
                    MainActivity.notifyEnabled = false;
                    MainActivity.downloadAllowed = true;
                    activity.resumeAllDownloads();
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI && MainActivity.showHints) {
                MainActivity.mobileDataAllowed = true;
                MainActivity.showHints = false;
                MainActivity.notifyEnabled = true;
                MainActivity.downloadAllowed = false;
                activity.resumeAllDownloads();
            }
        } else {
            MainActivity.pendingShare = false;
            MainActivity.showHints = true;
            MainActivity.mobileDataAllowed = true;
            MainActivity.notifyEnabled = true;
            MainActivity.downloadAllowed = false;
        }
    }
}
