package com.google.firebase;

import android.content.Context;
import android.util.Log;

// Stand-in for Firebase's app object: no Firebase project here; it keeps the application context
// for the other Firebase stand-ins.
public class FirebaseApp {
    private static final String TAG = "FirebaseApp";

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Log.d(TAG, "initializeApp");
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
