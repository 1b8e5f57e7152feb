/*
 * Stores saved articles in SQLite through one helper shared by the process, built on the
 * application context. save inserts by article id with CONFLICT_REPLACE. Because article_id is
 * UNIQUE, a re-save deletes the old row and inserts a new one with a fresh _id, which moves it to
 * the top of getAll's _id DESC order. get and getAll turn rows back into articles through read,
 * which depends on the order of COLUMNS.
 */
package io.valralor.android.controllers.saved;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import io.valralor.android.request.model.ArticleDetails;
import io.valralor.android.request.model.Gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Articles saved for My content, one row per article id, newest first. The gallery is kept as JSON.
 */
public class DBSavedArticles extends SQLiteOpenHelper {
    private static final String TAG = "DBSavedArticles";
    private static final String DB_NAME = "saved_articles.db";
    private static final String TABLE = "saved_articles";
    private static final String[] COLUMNS = {"article_id", "title", "url", "html", "gallery"};
    private static DBSavedArticles instance;
    private final Gson gson = new Gson();

    private DBSavedArticles(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized DBSavedArticles getInstance(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        if (instance == null)
            instance = new DBSavedArticles(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, article_id INTEGER UNIQUE,"
                + " title TEXT, url TEXT, html TEXT, gallery TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every saved article and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean save(ArticleDetails article) {
        ContentValues values = new ContentValues();
        values.put("article_id", article.id);
        values.put("title", article.title);
        values.put("url", article.url);
        values.put("html", article.html);
        // A null gallery is stored as SQL NULL, and read turns it back into null.
        values.put("gallery", article.gallery == null ? null : gson.toJson(article.gallery));
        long row = getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Log.d(TAG, "save: article " + article.id + " -> " + row);
        // insertWithOnConflict returns -1 on error and otherwise the new row id.
        return row != -1;
    }

    public ArticleDetails get(int id) {
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "article_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // Returns null when no row has this id; article_id is UNIQUE, so at most one row
            // matches.
            return c.moveToFirst() ? read(c) : null;
        }
    }

    public List<ArticleDetails> getAll() {
        List<ArticleDetails> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id DESC")) {
            while (c.moveToNext())
                list.add(read(c));
        }
        return list;
    }

    private ArticleDetails read(Cursor c) {
        ArticleDetails article = new ArticleDetails();
        // The indices follow COLUMNS, from 0 for article_id to 4 for gallery, so reordering
        // COLUMNS breaks this mapping.
        article.id = c.getInt(0);
        article.title = c.getString(1);
        article.url = c.getString(2);
        article.html = c.getString(3);
        article.gallery = c.isNull(4) ? null : gson.fromJson(c.getString(4), Gallery.class);
        return article;
    }
}
