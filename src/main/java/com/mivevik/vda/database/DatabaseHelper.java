package com.mivevik.vda.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. webhistory keeps one row a visited page: time is its day (yyyy-MM-dd, the
 * group) and second its time in milliseconds (the order within the day).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "videodownloader.db";
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE webhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                + "url TEXT NOT NULL, icon BLOB, time TEXT NOT NULL, second INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS webhistory");
        onCreate(db);
    }
}
