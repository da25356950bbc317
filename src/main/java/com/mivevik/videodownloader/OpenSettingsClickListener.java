/*
 * Starts SettingActivity on top of the current activity when the dialog button is pressed.
 */
package com.mivevik.videodownloader;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the settings screen from a dialog button.
 */
class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    OpenSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A plain explicit intent with no extras.
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }
}
