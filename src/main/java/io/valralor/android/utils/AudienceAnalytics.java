package io.valralor.android.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the audience-measurement service, which is not rebuilt: it only logs the screen name.
 */
public class AudienceAnalytics {
    private static final String TAG = "AudienceAnalytics";

    public static void send(Context context, String screen) {
        Log.d(TAG, "screen: " + screen);
    }
}
