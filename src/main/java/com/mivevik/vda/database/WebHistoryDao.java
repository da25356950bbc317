/*
 * Records visited pages in the "webhistory" table of the database opened through DatabaseHelper
 * and reads them back grouped by day. addHistory writes each visit's title, url, optional PNG
 * favicon, a "yyyy-MM-dd" day string and the current millisecond timestamp. getTimes lists the
 * distinct day strings newest first, and getHistoriesByTime turns one day's rows into WebHistory
 * objects, latest visit first. Rows can be removed by url or all at once.
 */
package com.mivevik.vda.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.mivevik.vda.model.WebHistory;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WebHistoryDao {
    /**
     * Opened writable once in the constructor and shared by every method of the instance; nothing
     * here closes it.
     */
    private final SQLiteDatabase db;

    public WebHistoryDao(Context context) {
        DatabaseHelper dh = new DatabaseHelper(context);
        db = dh.getWritableDatabase();
    }

    /**
     * Keeps a visited page under today's day, with its favicon as PNG bytes when there is one.
     */
    public void addHistory(String title, String url, Bitmap icon) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        if (icon != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, png);
            values.put("icon", png.toByteArray());
        }
        // The fixed US locale keeps the digits ASCII, so the stored day string matches the one
        // later passed to getHistoriesByTime.
        values.put("time", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now)));
        // Despite the column name this holds milliseconds; it only orders visits within a day.
        values.put("second", now);
        db.insert("webhistory", null, values);
    }

    public ArrayList getTimes(){
        ArrayList times = new ArrayList();
        String[] columns = new String[]{"time"};
        // A distinct query grouped on "time" yields one row per day, and descending order on a
        // zero-padded "yyyy-MM-dd" string is also newest-date-first.
        Cursor cursor = db.query(true, "webhistory",columns,
                null, null, "time",null, "time DESC",null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                times.add(cursor.getString(cursor.getColumnIndex("time")));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return times;
    }

    public ArrayList getHistoriesByTime(String time){
        ArrayList histories = new ArrayList();
        String[] columns = new String[]{"_id", "title",
                "url", "icon", "time"};
        Cursor cursor = db.query("webhistory", columns,
                "time = ?", new String[]{time},
                null, null, "second DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                WebHistory webHistory = new WebHistory();
                webHistory.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                webHistory.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                // Rows saved without a favicon have a NULL icon column, so the icon set here can
                // be null.
                webHistory.setIcon(cursor.getBlob(cursor.getColumnIndex("icon")));
                webHistory.setTime(cursor.getString(cursor.getColumnIndex("time")));
                histories.add(webHistory);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return histories;
    }

    public void clearAll(int charLimit){
        // Deletes every row of the table, across all days.
        db.delete("webhistory",null,null);
    }

    public void deleteByUrl (String url) {
        // Removes every visit with exactly this url, whatever its day.
        db.delete("webhistory","url = ?", new String[]{url});
    }
}
