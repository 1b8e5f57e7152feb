package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

// Stand-in for Firebase Cloud Messaging's service: no push service here; a message is delivered by
// calling onMessageReceived with a RemoteMessage, a token by calling onNewToken.
public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessagingService";

    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived: " + remoteMessage.getData());
    }

    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
