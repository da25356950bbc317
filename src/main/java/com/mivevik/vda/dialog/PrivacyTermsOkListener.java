/*
 * Keeps the fragment so that a click dismisses it through the fragment itself, which also removes
 * the fragment, not only its dialog.
 */
package com.mivevik.vda.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

/**
 * OK of the privacy terms dialog: closes it.
 */
class PrivacyTermsOkListener implements DialogInterface.OnClickListener {
    final DialogFragment fragment;

    PrivacyTermsOkListener(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }
}
