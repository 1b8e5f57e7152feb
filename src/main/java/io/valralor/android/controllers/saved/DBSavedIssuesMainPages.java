/*
 * Holds one row per saved issue in its own SQLite database, behind a singleton built on the
 * application context. save inserts or replaces by the UNIQUE id column. Saving an issue again
 * therefore replaces its row and gives it a new _id, which moves it to the end of the _id order
 * that getAll uses. getByID and getAll read the same COLUMNS through read, and deleteByID removes
 * a row by id.
 */
package io.valralor.android.controllers.saved;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import io.valralor.android.controllers.saved.model.SavedIssueMainPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved issues as My issues lists them: id, name and cover image, in save order.
 */
public class DBSavedIssuesMainPages extends SQLiteOpenHelper {
    private static final String TAG = "DBSavedIssuesMainPages";
    private static final String DB_NAME = "saved_issues_main_pages.db";
    private static final String TABLE = "saved_issues_main_pages";
    /**
     * The order fixes the indexes that read uses: 0 id, 1 name, 2 image.
     */
    private static final String[] COLUMNS = {"id", "name", "image"};
    private static DBSavedIssuesMainPages instance;

    private DBSavedIssuesMainPages(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized DBSavedIssuesMainPages getInstance(Context context) {
        if (instance == null)
            instance = new DBSavedIssuesMainPages(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, status INTEGER,"
                + " name TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops every saved issue entry and recreates the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void save(String id, int status, String name, String imageUrl) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("status", status);
        values.put("name", name);
        values.put("image", imageUrl);
        // CONFLICT_REPLACE deletes any row that already has this id before inserting, so ids never
        // repeat.
        long row = getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Log.d(TAG, "save: issue " + id + " -> " + row);
    }

    public SavedIssueMainPage getByID(String id) {
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "id = ?", new String[]{id}, null, null, null)) {
            // Null when the id was never saved or has been deleted; id is UNIQUE, so at most one
            // row matches.
            return c.moveToFirst() ? read(c) : null;
        }
    }

    public List<SavedIssueMainPage> getAll() {
        List<SavedIssueMainPage> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id")) {
            while (c.moveToNext())
                list.add(read(c));
        }
        return list;
    }

    public void deleteByID(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    private static SavedIssueMainPage read(Cursor c) {
        // The name column becomes the model's title.
        return new SavedIssueMainPage(c.getString(0), c.getString(1), c.getString(2));
    }
}
