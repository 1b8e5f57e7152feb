/*
 * Keeps the article text zoom, a percentage from 50 to 200 in steps of 10, in the default shared
 * preferences, and offers a seek-bar dialog to change it. getInstance builds one shared object
 * from the application context. showFontSizeControls maps the stored zoom to a bar position. Each
 * move writes the new zoom back and tells the activity if it implements OnFontSizeChangedListener,
 * and getTextZoom reads the value.
 */
package io.valralor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import io.valralor.android.R;

/**
 * Article text size (web view text zoom in percent), kept in the default preferences. An activity
 * that implements OnFontSizeChangedListener hears every change made in the dialog.
 */
public class FontSizeUtils {

    private static final String TAG = "FontSizeUtils";
    private static final String KEY_TEXT_ZOOM = "articleTextZoom";
    private static final int MIN_ZOOM = 50;
    private static final int MAX_ZOOM = 200;
    private static final int STEP = 10;
    private static final int DEFAULT_ZOOM = 100;

    private static FontSizeUtils instance;
    private final SharedPreferences preferences;

    private FontSizeUtils(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static FontSizeUtils getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls get the same object whatever
            // context they pass.
            instance = new FontSizeUtils(context.getApplicationContext());
        }
        return instance;
    }

    public int getTextZoom() {
        return preferences.getInt(KEY_TEXT_ZOOM, DEFAULT_ZOOM);
    }

    public void showFontSizeControls(Activity activity) {
        Log.d(TAG, "showFontSizeControls");
        SeekBar seekBar = new SeekBar(activity);
        // The bar counts steps, not percent: (200 - 50) / 10 = 15 positions, and progress p means
        // zoom 50 + p * 10, so the default of 100 starts the thumb at 5.
        seekBar.setMax((MAX_ZOOM - MIN_ZOOM) / STEP);
        seekBar.setProgress((getTextZoom() - MIN_ZOOM) / STEP);
        // The listener is attached after the starting progress is set, so opening the dialog
        // writes nothing; every later change is saved, whether the user or code makes it, since
        // fromUser is ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int zoom = MIN_ZOOM + progress * STEP;
                preferences.edit().putInt(KEY_TEXT_ZOOM, zoom).apply();
                if (activity instanceof OnFontSizeChangedListener) {
                    ((OnFontSizeChangedListener) activity).onFontSizeChanged(zoom);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new AlertDialog.Builder(activity)
                .setTitle(R.string.article_font_size)
                .setView(seekBar)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public interface OnFontSizeChangedListener {
        void onFontSizeChanged(int textZoom);
    }
}
