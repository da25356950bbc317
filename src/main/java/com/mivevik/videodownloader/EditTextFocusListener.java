package com.mivevik.videodownloader;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.mivevik.vda.util.AppUtils;

/**
 * Selects the filename portion (excluding extension) when the edit text gains focus.
 */
class EditTextFocusListener implements View.OnFocusChangeListener {
    final Activity activity;
    final String text;

    EditTextFocusListener(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only when focus is gained. Selects up to the last '.', so "a.b.mp4" selects "a.b"; a
        // name with no '.' is selected whole, and never past the end of what the field now holds.
        if (hasFocus) {
            int end = text.lastIndexOf('.') < 0 ? text.length() : text.lastIndexOf('.');
            ((EditText) v).setSelection(0, Math.min(end, ((EditText) v).length()));
            AppUtils.setInputAlwaysVisible(activity);
        }
    }
}
