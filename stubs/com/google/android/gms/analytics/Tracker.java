/*
 * Stand-in for the analytics service's tracker, which is not served here. Nothing leaves the
 * device: each hit is kept in memory and written to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.d("Tracker", trackingId + " exception reporting " + enabled);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.d("Tracker", trackingId + " advertising id collection " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.d("Tracker", trackingId + " auto activity tracking " + enabled);
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.d("Tracker", trackingId + " " + hit);
    }
}
