package com.google.firebase.perf.network;

// Stand-in for Firebase Performance's URL instrumentation: no performance service here, so the
// connection is returned as given.
public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
