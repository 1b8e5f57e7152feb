/*
 * Keeps each downloaded page of saved issues as one row in a single SQLite table, behind a
 * process-wide singleton built on the application context. save appends a row per page.
 * getAllIssueIDs and getAllImageUrls both go through column, which returns one column of an
 * issue's rows in _id order, that is, in the order the pages were saved. getFirst takes the issue
 * name from the earliest row, and deleteByIssueID removes all of an issue's rows at once. No
 * column is unique, so saving the same page twice leaves two rows.
 */
package io.valralor.android.controllers.saved;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import io.valralor.android.controllers.saved.model.SavedIssue;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded pages of saved issues, one row per page, in download order.
 */
public class DBSavedIssues extends SQLiteOpenHelper {
    private static final String TAG = "DBSavedIssues";
    private static final String DB_NAME = "saved_issues.db";
    private static final String TABLE = "saved_issues";
    private static DBSavedIssues instance;

    private DBSavedIssues(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized DBSavedIssues getInstance(Context context) {
        if (instance == null)
            instance = new DBSavedIssues(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, page_id TEXT, status INTEGER,"
                + " image_name TEXT, issue_id TEXT, issue_name TEXT, image_id TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all saved pages and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean save(String pageId, int status, String imageName, String issueId, String issueName, String imageId, String path) {
        ContentValues values = new ContentValues();
        values.put("page_id", pageId);
        values.put("status", status);
        values.put("image_name", imageName);
        values.put("issue_id", issueId);
        values.put("issue_name", issueName);
        values.put("image_id", imageId);
        values.put("path", path);
        // A plain insert with no conflict clause; it returns -1 on error, which save turns into
        // false.
        long row = getWritableDatabase().insert(TABLE, null, values);
        Log.d(TAG, "save: page " + pageId + " of issue " + issueId + " -> " + row);
        return row != -1;
    }

    public List<String> getAllIssueIDs(String issueId) {
        // Returns the page_id values of the issue's rows, in save order.
        return column("page_id", issueId);
    }

    public List<String> getAllImageUrls(String issueId) {
        return column("path", issueId);
    }

    public SavedIssue getFirst(String issueId) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"issue_name"}, "issue_id = ?",
                new String[]{issueId}, null, null, "_id", "1")) {
            // Null when the issue has no saved rows, for example after deleteByIssueID.
            return c.moveToFirst() ? new SavedIssue(c.getString(0)) : null;
        }
    }

    public void deleteByIssueID(String issueId) {
        getWritableDatabase().delete(TABLE, "issue_id = ?", new String[]{issueId});
    }

    /**
     * name goes in as a column name, not as a bound argument, so it must be a column of this
     * table; the two callers pass page_id and path.
     */
    private List<String> column(String name, String issueId) {
        List<String> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{name}, "issue_id = ?",
                new String[]{issueId}, null, null, "_id")) {
            while (c.moveToNext())
                list.add(c.getString(0));
        }
        return list;
    }
}
