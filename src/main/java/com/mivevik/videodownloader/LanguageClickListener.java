/*
 * Applies a language picked in the settings dialog: it logs the choice, then asks SettingActivity
 * to store it and restart the app.
 */
package com.mivevik.videodownloader;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;

class LanguageClickListener implements OnClickListener {
    final SettingActivity activity;
    final String[] languages;
    
    LanguageClickListener(SettingActivity a, String[] l) {
        activity = a;
        languages = l;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyApplication.getTracker().send(new EventBuilder()
                .setCategory("SettingActivity")
                .setAction("onSelectedLanguage")
                .setLabel("Select Language:" + languages[which]).build());
        // Indexes 0 to 8 pass the matching code through, e.g. 3 gives languages[3]; any higher
        // index falls back to "en".
        if (which <= 8) {
            activity.restartApp(languages[which]);
        } else {
            activity.restartApp("en");
        }
    }

}
