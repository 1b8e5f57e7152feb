package io.valralor.android.notifications.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

/**
 * The STOP action of a live notification: stops further messages with its id and removes it.
 */
public class DismissReceiver extends BroadcastReceiver {
    private static final String TAG = "DismissReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", -1);
        Log.d(TAG, "stop notification id: " + id);
        new FcmStopFilter(context).stop(id);
        NotificationManagerCompat.from(context).cancel(id);
    }
}
