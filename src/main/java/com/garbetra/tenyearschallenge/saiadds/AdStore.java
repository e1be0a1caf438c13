/*
 * Each method opens its own helper and database and closes the database before returning, so no
 * connection is held between calls. getAds and getCount read; clearAds and addAd write.
 */
package com.garbetra.tenyearschallenge.saiadds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the stored ads, in the order they were added.
 */
public class AdStore {

    public ArrayList<AdItem> getAds(Context context) {
        ArrayList<AdItem> ads = new ArrayList<>();
        SQLiteDatabase db = new AdHelper(context).getReadableDatabase();
        // Columns are requested in AdItem constructor order, so cursor indexes 0..3 map to name,
        // package, URL and picture.
        Cursor cursor = db.query(AdHelper.TABLE, new String[]{AdHelper.NAME, AdHelper.PACKAGE, AdHelper.URL, AdHelper.IMAGE},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                ads.add(new AdItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            // finally closes the cursor and then the database, even when reading a row throws.
            cursor.close();
            db.close();
        }
        return ads;
    }

    public int getCount(Context context) {
        SQLiteDatabase db = new AdHelper(context).getReadableDatabase();
        try {
            // queryNumEntries returns a long, which is cast to int.
            return (int) DatabaseUtils.queryNumEntries(db, AdHelper.TABLE);
        } finally {
            db.close();
        }
    }

    public void clearAds(Context context) {
        SQLiteDatabase db = new AdHelper(context).getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(AdHelper.TABLE, null, null);
        db.close();
    }

    public void addAd(Context context, AdItem ad) {
        ContentValues values = new ContentValues();
        values.put(AdHelper.NAME, ad.getAppName());
        values.put(AdHelper.PACKAGE, ad.getAppPackage());
        values.put(AdHelper.URL, ad.getAppUrl());
        values.put(AdHelper.IMAGE, ad.getAppImage());
        SQLiteDatabase db = new AdHelper(context).getWritableDatabase();
        db.insert(AdHelper.TABLE, null, values);
        db.close();
    }
}
