/*
 * Keeps saved categories in their own SQLite database, behind one helper per process that
 * getInstance builds on the application context. save inserts or replaces a row keyed by the
 * UNIQUE cat_id, and getAll reads title, url and featured image back as SavedCategory objects.
 * With CONFLICT_REPLACE, saving an existing cat_id deletes the old row and inserts a new one,
 * which gets a higher _id. The category therefore moves to the top of the _id DESC order that
 * getAll uses.
 */
package io.valralor.android.controllers.saved;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import io.valralor.android.controllers.saved.model.SavedCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories saved from scanned QR codes, one row per category id, newest first.
 */
public class DBSavedCategories extends SQLiteOpenHelper {
    private static final String TAG = "DBSavedCategories";
    private static final String DB_NAME = "saved_categories.db";
    private static final String TABLE = "saved_categories";
    /**
     * Shared by all callers and set only inside the synchronized getInstance, so two threads
     * cannot each build a helper.
     */
    private static DBSavedCategories instance;

    private DBSavedCategories(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized DBSavedCategories getInstance(Context context) {
        if (instance == null)
            instance = new DBSavedCategories(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id TEXT UNIQUE, status INTEGER,"
                + " type TEXT, url TEXT, featured_image TEXT, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every saved category and then recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void save(String catId, int status, String type, String url, String featuredImage, String title) {
        ContentValues values = new ContentValues();
        values.put("cat_id", catId);
        values.put("status", status);
        values.put("type", type);
        values.put("url", url);
        values.put("featured_image", featuredImage);
        values.put("title", title);
        // The result is the new row id, or -1 on error; it is only logged, so a failed save goes
        // unnoticed by the caller.
        long row = getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Log.d(TAG, "save: category " + catId + " -> " + row);
    }

    public List<SavedCategory> getAll() {
        List<SavedCategory> list = new ArrayList<>();
        // The column order fixes the indexes read below: 0 title, 1 url, 2 featured_image.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"title", "url", "featured_image"},
                null, null, null, null, "_id DESC")) {
            while (c.moveToNext())
                list.add(new SavedCategory(c.getString(0), c.getString(1), c.getString(2)));
        }
        return list;
    }
}
