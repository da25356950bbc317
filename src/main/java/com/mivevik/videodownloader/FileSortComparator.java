/*
 * Sorts files by modification time and breaks ties by the collated name.
 */
package com.mivevik.videodownloader;

import android.content.Context;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;

/**
 * Orders video files newest first, then by name in the app's language.
 */
public class FileSortComparator implements Comparator<File> {
    private final Collator collator;

    public FileSortComparator(Context context) {
        // The collator follows the locale of the app's resources, not the device default.
        collator = Collator.getInstance(context.getResources().getConfiguration().locale);
    }

    @Override
    public int compare(File a, File b) {
        // The arguments are swapped so that a later lastModified sorts first; equal times fall
        // back to ascending name order.
        int byTime = Long.compare(b.lastModified(), a.lastModified());
        return byTime != 0 ? byTime : collator.compare(a.getName(), b.getName());
    }
}
