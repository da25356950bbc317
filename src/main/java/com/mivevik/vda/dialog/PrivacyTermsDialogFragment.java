/*
 * Builds the privacy-terms alert dialog, with its title from a string resource, its body inflated
 * from a layout, and a single OK button whose click handler, PrivacyTermsOkListener, is given this
 * fragment.
 */
package com.mivevik.vda.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.hw.avv.R;

public class PrivacyTermsDialogFragment extends DialogFragment {
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.about_privacy_terms));
        // A null parent is passed because the builder attaches the view itself.
        View view = View.inflate(getActivity(),R.layout.fragment_privacyterms_dialog,null);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok,new PrivacyTermsOkListener(this));
        return builder.create();
    }

}
