/*
 * Gathers static helpers that keep no instance state. Most of them read or write the app's default
 * SharedPreferences: the download folder, display folder, wifi-only flag, language, first-run flag
 * and launch count. The rest format byte sizes, fetch a URL's body as text, pick a video URL from
 * a JSON array of quality entries, test URLs, and set the soft keyboard mode. The only in-memory
 * state is a static counter.
 */
package com.mivevik.vda.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.hw.avv.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    private static final String TAG = Logger.tagOf(AppUtils.class);

    /**
     * The count lives only while the process lives and has no locking; the first incrementCounter
     * call returns 1.
     */
    private static int counter = 0;
    public static int incrementCounter() {
        return ++counter;
    }

    public static String formatSize(long size){
        DecimalFormat df = new DecimalFormat("0.00 ");
        String filesize = "";
        // whole kilobytes, then fractional megabytes
        double kiloByte = size/1024;
        // Example: 1536 bytes gives 1 (integer division) and prints "1.00 K"; 3145728 gives 3072,
        // which is over 1024, so it prints "3.00 M"; exactly 1048576 gives 1024, which is not
        // over, so it prints "1024.00 K".
        if(kiloByte > 1024) {
            filesize = df.format(kiloByte/1024) + "M";
        } else {
            filesize = df.format(kiloByte) + "K";
        }
        return filesize;
    }

    /**
     * Reads on the calling thread until end of stream, appending lines with their line breaks
     * stripped. On a malformed URL or I/O failure it prints the stack trace and returns whatever
     * was read so far, possibly an empty string.
     */
    public static String fetchText(String url) {
        StringBuffer sb = new StringBuffer();
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine())!=null){
                sb.append(line);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * Tries the labels in the order 360p, 720p, 540p, 1080p, testing each against the whole text
     * as a substring. A text holding both 720p and 360p entries therefore yields the 360p url. The
     * result is "" when no label appears, and null when a label appears but findUrlByQuality finds
     * no entry for it.
     */
    public static String pickQualityUrl(String text) {
        String url = "";
        if (text.contains("360p")) {
            url = findUrlByQuality(text,"360p");
        } else if (text.contains("720p")) {
            url = findUrlByQuality(text,"720p");
        } else if (text.contains("540p")) {
            url = findUrlByQuality(text,"540p");
        } else if (text.contains("1080p")) {
            url = findUrlByQuality(text,"1080p");
        }
        return url;
    }

    /**
     * Expects a JSON array of objects with "quality" and "url" strings and returns the url of the
     * first exact match. If parsing fails, or an element before the match lacks "quality", the
     * JSONException ends the search and null is returned.
     */
    public static String findUrlByQuality(String text, String quality) {
        String url = null;
        try {
            JSONArray jArr = new JSONArray(text);
            for (int i=0;i<jArr.length();i++) {
                JSONObject jobj = jArr.getJSONObject(i);
                if (quality.equals(jobj.getString("quality"))) {
                    url = jobj.getString("url");
                }
                if (url != null) {
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static void setInputAlwaysVisible(Activity activity) {
        // A null activity is ignored rather than failing.
        if (activity != null) {
            activity.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static void setInputAlwaysHidden(Activity activity) {
        if (activity != null) {
            activity.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public static void setDownloadDir(Context context, String path){
        // commit() writes synchronously; its success result is not checked.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("downloaddir", path).commit();
    }
    public static String getDownloadDir(Context context){
        // The default path is built on every call, even when a value is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("downloaddir", getDefaultDownloadDir(context));
    }
    public static void setDisplayDownloadDir(Context context, String path){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("displaydownloaddir", path).commit();
    }
    public static String getDisplayDownloadDir(Context context){
        // Returns an empty string until a value has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("displaydownloaddir", "");
    }

    public static String getDefaultDownloadDir(Context context){
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Only builds the path string, a subfolder of the public Downloads folder named after the
        // app; the folder is not created here.
        return dir.getAbsolutePath()+"/"+context.getString(R.string.app_name);
    }

    public static void setOnlyWifi(Context context, boolean isOnlyWifi){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isonlywifi", isOnlyWifi).commit();
    }
    public static boolean isOnlyWifi(Context context){
        // Defaults to true, so wifi-only applies until it is turned off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isonlywifi", true);
    }

    public static void setLanguage(Context context, String lang){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language", lang).commit();
    }
    public static String getLanguage(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "");
    }

    /**
     * With isConsume false this only peeks. Example: a first call with false returns true and
     * writes nothing; a call with true returns true and stores false; every later call returns
     * false.
     */
    public static boolean consumeFirstRun(Context context, boolean isConsume) {
        boolean isFirst = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isfirst", true);
        if (isFirst && isConsume) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isfirst", false).commit();
        }
        return isFirst;
    }

    public static boolean isVideoUrl(String url) {
        boolean is = false;
        if (url != null && !url.isEmpty()) {
            String lower = url.toLowerCase();
            // Both tests must pass: the url must contain a listed extension or "espn.go.com", and
            // also "vuclip.com" or "videobash.com". A url with ".mp4" alone gives false, while one
            // that also contains "vuclip.com" gives true.
            if (lower.contains(".mp4") || lower.contains(".3gp") || lower.contains(".webm") || lower.contains(".mkv")
                    || lower.contains(".asf") || lower.contains(".avi") || lower.contains(".mov") || lower.contains(".flv")
                    || lower.contains(".rm") || lower.contains(".rmvb") || lower.contains("espn.go.com")) {
                if (lower.contains("vuclip.com") || lower.contains("videobash.com")) {
                    is = true;
                }
            }
        }
        return is;
    }

    public static boolean canGoBack(WebBackForwardList backForwardList) {
        boolean canGoBack = true;
        // At index 0 there is no earlier entry, so the result stays true; otherwise it is false
        // only when the previous entry's url contains "youtube" or "about:blank".
        if (backForwardList.getCurrentIndex() > 0) {
            WebHistoryItem item = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1);
            if (item.getUrl().contains("youtube") || item.getUrl().contains("about:blank")) {
                canGoBack = false;
            }
        }

        return canGoBack;
    }

    public static boolean incrementOpenCount(Context context) {
        // The count is read, incremented and written back. The method returns true only on the
        // call where the stored value becomes exactly 8, for example from a stored 7, and later
        // calls return false.
        int openCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("openCount", 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("openCount", ++openCount).commit();
        Logger.debug(TAG, "openCount:" + openCount);
        return openCount == 8;
    }
}
