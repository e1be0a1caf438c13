/*
 * Opens ads.db at version 1 and creates its single ads table. The column names are shared with
 * AdStore, which builds its queries from them.
 */
package com.garbetra.tenyearschallenge.saiadds;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the downloaded ads.
 */
public class AdHelper extends SQLiteOpenHelper {

    static final String TABLE = "ads";
    static final String NAME = "appname";
    static final String PACKAGE = "apppackage";
    static final String URL = "appurl";
    static final String IMAGE = "appimage";

    public AdHelper(Context context) {
        super(context, "ads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id gives each row a rising number, and AdStore orders by it to return
        // ads in insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, " + PACKAGE + " TEXT, " + URL + " TEXT, " + IMAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table, with every stored ad, and creates it again empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
