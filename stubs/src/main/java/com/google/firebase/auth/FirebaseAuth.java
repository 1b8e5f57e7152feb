package com.google.firebase.auth;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Firebase Authentication: no sign-in service here, so no user is ever signed in;
// listeners are told the state when added and on signOut.
public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Object getCurrentUser() {
        return null;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        Log.d(TAG, "signOut");
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
