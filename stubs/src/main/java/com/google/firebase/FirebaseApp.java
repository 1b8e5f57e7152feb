package com.google.firebase;

import android.content.Context;
import android.util.Log;

// Stand-in for Firebase's app object: no Firebase project here; initializing makes the one app
// object and nothing more.
public class FirebaseApp {
    private static final String TAG = "FirebaseApp";

    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Log.d(TAG, "initializeApp");
            instance = new FirebaseApp();
        }
        return instance;
    }
}
