package io.valralor.android.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the DotMetrics measurement service, which is not rebuilt: it only logs the screen name.
 */
public class DotMetricsAnalytics {
    private static final String TAG = "DotMetricsAnalytics";

    public static void send(Context context, String screen) {
        Log.d(TAG, "screen: " + screen);
    }
}
