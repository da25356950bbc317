package com.mivevik.videodownloader;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.mivevik.vda.util.AppUtils;

/**
 * Selects the filename portion (excluding extension) when the edit text is clicked.
 */
class EditTextSelectClickListener implements View.OnClickListener {
    final Activity activity;
    final String text;

    EditTextSelectClickListener(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    /**
     * Selects from 0 to the last '.', e.g. "clip.mp4" selects "clip" (0 to 4); a name with no '.' is
     * selected whole, and never past the end of what the field now holds.
     */
    @Override
    public void onClick(View v) {
        int end = text.lastIndexOf('.') < 0 ? text.length() : text.lastIndexOf('.');
        ((EditText) v).setSelection(0, Math.min(end, ((EditText) v).length()));
        AppUtils.setInputAlwaysVisible(activity);
    }
}
