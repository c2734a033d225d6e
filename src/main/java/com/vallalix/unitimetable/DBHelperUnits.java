package com.vallalix.unitimetable;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The department's units and the user's choice of them. The table is filled on first use from
 * assets/units.txt, one unit a line: name|code|lab|semester, lab being "1" where the unit has a
 * lab. Both selection flags start as the text "0".
 */
public class DBHelperUnits extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "units.db";
    private static final int DATABASE_VERSION = 1;
    private List<String[]> initialUnits = new ArrayList<>();

    public DBHelperUnits(Context context) throws IOException {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The data file is read only while the database does not exist yet.
        if (!context.getDatabasePath(DATABASE_NAME).exists()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("units.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) initialUnits.add(line.split("\\|"));
            }
            reader.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE units (name TEXT, code TEXT PRIMARY KEY, lab TEXT, semester TEXT, selected_theory TEXT, selected_lab TEXT)");
        for (String[] unit : initialUnits) {
            ContentValues values = new ContentValues();
            values.put("name", unit[0]);
            values.put("code", unit[1]);
            values.put("lab", unit[2]);
            values.put("semester", unit[3]);
            values.put("selected_theory", "0");
            values.put("selected_lab", "0");
            db.insert("units", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
