/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging and passes them on. A
 * new token goes to NotificationsAdapter tagged as the fcm type. Each incoming message is mapped
 * onto NotificationPresenter.showNotification. The fields come from the notification block when
 * one is present and otherwise from the data map alone, so the two payload shapes use different
 * key names for the same argument slots.
 */
package io.valralor.android.notifications.fcm;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;

import io.valralor.android.notifications.NotificationPresenter;
import io.valralor.android.notifications.NotificationsAdapter;
import io.valralor.android.utils.Constants;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        NotificationsAdapter.getInstance(getApplicationContext()).sendToken(s, NotificationsAdapter.NotificationType.fcm);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("FMS", "Notification from: " + remoteMessage.getFrom());
        try {
            // Messages with a notification block take type, param, url and jsonUrl from the data
            // map but tag, title, body, image and sound from the block. The image Uri is turned
            // into a string only when it is set.
            if (remoteMessage.getNotification() != null) {
                NotificationPresenter.showNotification(this,
                        remoteMessage.getData().get("type"),
                        remoteMessage.getNotification().getTag(),
                        remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody(),
                        remoteMessage.getData().get("param"),
                        remoteMessage.getData().get("url"),
                        remoteMessage.getNotification().getImageUrl() == null ? null : remoteMessage.getNotification().getImageUrl().toString(),
                        remoteMessage.getData().get("jsonUrl"),
                        remoteMessage.getNotification().getSound());
            } else {
                // Data-only messages carry every field under data keys, for example the body under
                // "text" and the tag under "liveNotificationID". A missing key yields null, which
                // is passed through unchanged.
                NotificationPresenter.showNotification(this,
                        remoteMessage.getData().get("notificationType"),
                        remoteMessage.getData().get("liveNotificationID"),
                        remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("text"),
                        remoteMessage.getData().get("udid"),
                        remoteMessage.getData().get("url"),
                        remoteMessage.getData().get("imageUrl"),
                        remoteMessage.getData().get("jsonUrl"),
                        remoteMessage.getData().get(Constants.NOTIFICATION_DATA_SOUND));
            }
        } catch (Exception e) {
            // Any exception while mapping or showing a message is recorded in Crashlytics and
            // logged rather than rethrown.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("FMS", "error decoding notification: " + e.toString());
        }
    }
}
