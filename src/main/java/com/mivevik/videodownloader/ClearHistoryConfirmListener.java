package com.mivevik.videodownloader;

import android.content.DialogInterface;

/**
 * OK of the clear history prompt: empties the store and the list.
 */
class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {
    final WebHistoryActivity activity;

    ClearHistoryConfirmListener(WebHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyApplication.getDataStore().clearAll(0);
        activity.groups.clear();
        activity.children.clear();
        activity.adapter.notifyDataSetChanged();
    }
}
