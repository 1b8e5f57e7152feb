package com.google.firebase.crashlytics;

import android.util.Log;

// Stand-in for Firebase Crashlytics: no crash-report service here; recorded exceptions are logged.
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException", throwable);
    }
}
