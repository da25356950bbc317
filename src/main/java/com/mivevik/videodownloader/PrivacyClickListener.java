/*
 * Shows the privacy and terms dialog when the About screen's link is clicked, after logging an
 * analytics event.
 */
package com.mivevik.videodownloader;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.mivevik.vda.dialog.PrivacyTermsDialogFragment;

class PrivacyClickListener implements OnClickListener {
    final AboutActivity activity;

    PrivacyClickListener(AboutActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        MyApplication.getTracker().send(new EventBuilder()
                .setCategory("AboutActivity").setAction("OnClick")
                .setLabel("aboutPrivacyTerms").build());
        FragmentManager fm = activity.getSupportFragmentManager();
        final DialogFragment newFragment = new PrivacyTermsDialogFragment();
        // Each click creates a new fragment and shows it through the support fragment manager
        // under the tag "privacyTerms".
        newFragment.show(fm, "privacyTerms");
    }
}
