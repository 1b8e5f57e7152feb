package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

// Stand-in for the FancyShowCaseView library (no build served here): a dimmed overlay on the
// activity's decor with the title and a ring at the focus position, shown once per showOnce key
// (kept in SharedPreferences); a tap removes it.
public class FancyShowCaseView extends FrameLayout {
    private static final String TAG = "FancyShowCaseView";
    private static final String PREFS = "fancy_show_case";

    private final Activity activity;
    private final String showOnceKey;
    private final int focusX;
    private final int focusY;
    private final int focusRadius;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        showOnceKey = builder.showOnceKey;
        focusX = builder.focusX;
        focusY = builder.focusY;
        focusRadius = builder.focusRadius;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6);
        ringPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRadius > 0) {
            canvas.drawCircle(focusX, focusY, focusRadius, ringPaint);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String showOnceKey;
        private int focusX;
        private int focusY;
        private int focusRadius;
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

        public Builder focusCircleAtPosition(int x, int y, int radius) {
            focusX = x;
            focusY = y;
            focusRadius = radius;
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
