package io.valralor.android.notifications.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import io.valralor.android.R;

public class NotificationChannels {

    private static final String DEFAULT_CHANNEL_ID = "news";
    private static final String LIVE_CHANNEL_ID = "live";

    public static String getDefaultChannelId() {
        return DEFAULT_CHANNEL_ID;
    }

    public static String getLiveChannelId() {
        return LIVE_CHANNEL_ID;
    }

    public static void createDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID,
                    context.getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
