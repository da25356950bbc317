/*
 * Opens a tapped web-history entry in the main screen: it logs an analytics event, finds the entry
 * in the history activity's grouped data and starts MainActivity with the entry's URL and a
 * "switchMode" of 1.
 */
package com.mivevik.videodownloader;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.mivevik.vda.model.WebHistory;

import java.util.List;

class ChildClickListener implements OnChildClickListener {
    final WebHistoryActivity activity;
    ChildClickListener(WebHistoryActivity a) {
        activity = a;
    }
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        MyApplication.getTracker().send(new EventBuilder()
                .setCategory("WebHistoryActivity").setAction("historyItem")
                .setLabel("goToLink").build());
        // Gets the child list stored under the group key at groupPosition, then the entry at
        // childPosition, the same indexing WebHistoryActivity uses.
        WebHistory history = (WebHistory) ((List) activity.children
                .get(activity.groups.get(groupPosition)))
                .get(childPosition);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("switchMode", 1);
        intent.putExtra("url", history.getUrl());
        activity.startActivity(intent);
        return false;
    }
}
