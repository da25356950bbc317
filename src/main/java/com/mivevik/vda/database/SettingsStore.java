/*
 * Stores the folder list as one JSON array string under a single key in the private "settings"
 * preferences; each add reads the whole list, appends the folder and writes it all back.
 */
package com.mivevik.vda.database;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Persisted settings: the download folders the app has used, in the order they were added.
 */
public class SettingsStore {
    private static final String KEY_DOWNLOAD_DIRS = "downloadDirs";
    private final SharedPreferences preferences;

    public SettingsStore(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Adds the folder unless it is already registered.
     */
    public synchronized void addDownloadDir(String dir) {
        // Reading, checking and writing run under the same lock as getDownloadDirs, so two adds at
        // once cannot drop each other's folder.
        ArrayList<String> dirs = getDownloadDirs();
        if (!dirs.contains(dir)) {
            dirs.add(dir);
            // commit writes to disk before it returns; a folder already in the list causes no
            // write at all.
            preferences.edit().putString(KEY_DOWNLOAD_DIRS, new JSONArray(dirs).toString()).commit();
        }
    }

    public synchronized ArrayList<String> getDownloadDirs() {
        ArrayList<String> dirs = new ArrayList<String>();
        try {
            // A list never stored reads as "[]" and so gives an empty list; a JSON error returns
            // whatever was read before it.
            JSONArray array = new JSONArray(preferences.getString(KEY_DOWNLOAD_DIRS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                dirs.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dirs;
    }
}
