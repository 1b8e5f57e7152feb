package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

// Stand-in for Firebase Analytics: no analytics service here; events are logged.
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent: " + name + " " + params);
    }
}
