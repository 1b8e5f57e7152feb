/*
 * Shows a dimmed overlay holding only the title on the activity's decor view; a tap removes it,
 * and a showOnce key in SharedPreferences blocks repeats.
 */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

// Stand-in for the FancyShowCaseView library (no build served here): a dimmed overlay on the
// activity's decor with the title, shown once per showOnce key (kept in SharedPreferences); a tap
// removes it.
public class FancyShowCaseView extends FrameLayout {
    private static final String TAG = "FancyShowCaseView";
    private static final String PREFS = "fancy_show_case";

    private final Activity activity;
    private final String showOnceKey;

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        showOnceKey = builder.showOnceKey;
        setBackgroundColor(0xB3000000);
        TextView titleView = new TextView(activity);
        titleView.setText(builder.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(builder.titleSizeUnit, builder.titleSize);
        titleView.setGravity(builder.titleGravity);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
    }

    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        if (showOnceKey != null) {
            if (prefs.getBoolean(showOnceKey, false)) {
                Log.d(TAG, "show: already shown " + showOnceKey);
                return;
            }
            prefs.edit().putBoolean(showOnceKey, true).apply();
        }
        ((ViewGroup) activity.getWindow().getDecorView())
                .addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String showOnceKey;
        private int titleSize = 20;
        private int titleSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        private int titleGravity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Arguments are ignored, so no focus circle is drawn, unlike the library, which highlights
         * a circle there.
         */
        public Builder focusCircleAtPosition(int x, int y, int radius) {
            return this;
        }

        public Builder showOnce(String key) {
            showOnceKey = key;
            return this;
        }

        public Builder titleSize(int size, int unit) {
            titleSize = size;
            titleSizeUnit = unit;
            return this;
        }

        public Builder titleGravity(int gravity) {
            titleGravity = gravity;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
