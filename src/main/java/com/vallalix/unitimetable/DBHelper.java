package com.vallalix.unitimetable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache of the RSS announcements, read by the list, the widget and MainActivity.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "announcements.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE announcements (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, date TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS announcements");
        onCreate(db);
    }
}
