/*
 * Applies the mobile-data rules again when the SETTING_WIFT_CHANGED broadcast arrives, using the
 * network active at that moment. Other actions are ignored.
 */
package com.mivevik.videodownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivevik.vda.util.AppUtils;

/**
 * BroadcastReceiver for WiFi setting changes.
 */
class WifiSettingReceiver extends BroadcastReceiver {
    final MainActivity activity;

    WifiSettingReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("SETTING_WIFT_CHANGED".equals(intent.getAction())) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null) {
                // Same transitions as NetworkChangeReceiver, but wifiResumeDue and networkConnected
                // are left untouched.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE && AppUtils.isOnlyWifi(activity)) {
                    // Only the first broadcast while mobile data is still allowed pauses downloads
                    // and asks the user.
                    if (MainActivity.mobileDataAllowed) {
                        MainActivity.mobileDataAllowed = false;
                        MainActivity.mobileResumeDue = true;
                        MainActivity.onMobileData = true;
                        activity.confirmMobileDownload(MainActivity.onMobileData);
                        activity.pauseAllDownloads();
                    }
                } else if (info.getType() != ConnectivityManager.TYPE_MOBILE || AppUtils.isOnlyWifi(activity)) {
                    // Reached for networks other than mobile, which need no change here.
                    return;
                } else {
                    // With isOnlyWifi false, mobile data resumes downloads once, and
                    // mobileResumeDue is then cleared.
                    if (MainActivity.mobileResumeDue) {
                        MainActivity.mobileDataAllowed = true;
                        MainActivity.mobileResumeDue = false;
                        MainActivity.onMobileData = true;
                        activity.resumeAllDownloads();
                    }
                }
            } else {
                // With no active network, the three flags go back to allowing mobile data and
                // expecting a resume.
                MainActivity.mobileDataAllowed = true;
                MainActivity.mobileResumeDue = true;
                MainActivity.onMobileData = false;
            }
        }
    }
}
