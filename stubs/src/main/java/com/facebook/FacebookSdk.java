package com.facebook;

import android.content.Context;
import android.util.Log;

// Stand-in for the Facebook SDK's entry point: no Facebook service here; it only keeps the
// application context the app hands it.
public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.d(TAG, "sdkInitialize");
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
