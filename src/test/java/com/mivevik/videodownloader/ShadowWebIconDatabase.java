/*
 * Replaces WebIconDatabase.getInstance() under Robolectric with a fresh anonymous instance on each
 * call. All these instances share the static openedPath, which open sets and close clears. Every
 * other icon call does nothing and reports no icons.
 */
package com.mivevik.videodownloader;

import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric has no WebIconDatabase, so getInstance() gives one that only
 * remembers the folder it was opened on.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
    /**
     * Static and package-visible so tests can check which folder was opened. It is null before any
     * open and again after close.
     */
    static String openedPath;

    @Implementation
    protected static WebIconDatabase getInstance() {
        return new WebIconDatabase() {
            @Override public void open(String path) { openedPath = path; }
            @Override public void close() { openedPath = null; }
            @Override public void removeAllIcons() { }
            @Override public void requestIconForPageUrl(String url, IconListener listener) { }
            @Override public void bulkRequestIconForPageUrl(android.content.ContentResolver cr, String where, IconListener listener) { }
            @Override public void retainIconForPageUrl(String url) { }
            @Override public void releaseIconForPageUrl(String url) { }
        };
    }
}
