package io.valralor.android.notifications.fcm;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;

import io.valralor.android.notifications.NotificationPresenter;
import io.valralor.android.notifications.NotificationsAdapter;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        // Each new registration token is forwarded tagged as fcm, so the backend can tell it apart
        // from other push channels.
        NotificationsAdapter.getInstance(getApplicationContext()).sendToken(s, NotificationsAdapter.NotificationType.fcm);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("FMS", "Notification from: " + remoteMessage.getFrom());
        try {
            // Two payload shapes are handled. With a notification block, tag, title, body, image
            // and sound come from it and the rest from data. Without one, every field comes from
            // data under different keys (notificationType, liveNotificationID, text, udid,
            // imageUrl). Missing keys arrive as null.
            if (remoteMessage.getNotification() != null) {
                NotificationPresenter.showNotification(this,
                        (String) remoteMessage.getData().get("type"),
                        (String) remoteMessage.getNotification().getTag(),
                        (String) remoteMessage.getNotification().getTitle(),
                        (String) remoteMessage.getNotification().getBody(),
                        (String) remoteMessage.getData().get("param"),
                        (String) remoteMessage.getData().get("url"),
                        remoteMessage.getNotification().getImageUrl() == null ? null : remoteMessage.getNotification().getImageUrl().toString(),
                        (String) remoteMessage.getData().get("jsonUrl"),
                        (String) remoteMessage.getNotification().getSound());
            } else {
                NotificationPresenter.showNotification(this,
                        (String) remoteMessage.getData().get("notificationType"),
                        (String) remoteMessage.getData().get("liveNotificationID"),
                        (String) remoteMessage.getData().get("title"),
                        (String) remoteMessage.getData().get("text"),
                        (String) remoteMessage.getData().get("udid"),
                        (String) remoteMessage.getData().get("url"),
                        (String) remoteMessage.getData().get("imageUrl"),
                        (String) remoteMessage.getData().get("jsonUrl"),
                        (String) remoteMessage.getData().get("sound"));
            }
        } catch (Exception e) {
            // Any failure while building the notification is recorded and logged, so a malformed
            // message is dropped without crashing the service.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("FMS", "error decoding notification: " + e.toString());
        }
    }
}
