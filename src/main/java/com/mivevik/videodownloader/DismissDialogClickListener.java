/*
 * Closes a dialog from its button, then hides the soft keyboard for the activity.
 */
package com.mivevik.videodownloader;

import android.app.Activity;
import android.content.DialogInterface;

import com.mivevik.vda.util.AppUtils;

/**
 * Dismisses the dialog.
 */
class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    DismissDialogClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Hides the input again once the dialog is gone.
        AppUtils.setInputAlwaysHidden(activity);
    }
}
