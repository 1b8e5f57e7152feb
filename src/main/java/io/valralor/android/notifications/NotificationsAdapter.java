/*
 * Keeps one shared instance that registers the device's FCM token with a backend and stores the
 * push opt-in status in shared preferences. The first getInstance call initializes Firebase,
 * requests the instance id asynchronously, and subscribes the default topics if pushes are already
 * enabled. The token reaches sendToken through onComplete; the first successful send moves a
 * not-yet-initialized status to enabled. togglePushNotifications stores the new status and sends
 * the token again, so the backend sees the change.
 */
package io.valralor.android.notifications;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.TokenSend;
import io.valralor.android.utils.Constants;

import java.util.HashMap;

public class NotificationsAdapter implements OnCompleteListener<InstanceIdResult>, OnFailureListener {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static NotificationsAdapter instance;

    private final Context context;

    public static final int STATUS_NO_INIT = -1;
    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_ENABLED = 1;

    public static NotificationsAdapter getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the instance does not hold on to the calling
            // Activity.
            instance = new NotificationsAdapter(context.getApplicationContext());
        }
        return instance;
    }

    private NotificationsAdapter(Context context) {
        this.context = context;

        FirebaseApp.initializeApp(context);
        getAndSendNotificationToken();
        subscribeToDefaultTopics();
    }

    private void subscribeToDefaultTopics() {
        // Only runs when the status is enabled; on a fresh install it is -1, so topics wait for
        // the first successful token send.
        if(checkStatus() == STATUS_ENABLED) {
            NotificationTopicSubscriber.subscribeToNews();
            NotificationTopicSubscriber.subscribeToBreakingNews();
        }
    }

    private void getAndSendNotificationToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(this)
                .addOnFailureListener(this);
    }

    /**
     * Stores the new status and resends the token; topic subscriptions are not changed here.
     */
    public void togglePushNotifications(boolean newStatus) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Constants.PREF_FCM_STATUS, newStatus ? STATUS_ENABLED : STATUS_DISABLED).apply();
        getAndSendNotificationToken();
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        // Both listeners fire on failure: this one records the exception to Crashlytics, and
        // onFailure logs it.
        if (!task.isSuccessful() || task.getResult() == null) {
            FirebaseCrashlytics.getInstance().recordException(task.getException());
        } else {
            // Only the fcm type is sent from here.
            sendToken(task.getResult().getToken(), NotificationType.fcm);
            Log.d("testtest", "onComplete: token received");
        }
    }

    public int checkStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(Constants.PREF_FCM_STATUS, STATUS_NO_INIT);
    }

    public enum NotificationType {
        fcm,
        hms
    }

    public void sendToken(final String token, final NotificationType type) {
        new RequestModel<TokenSend>(context, Request.Method.POST, "https://push.example/api/v1/android/setPushNotificationToken", TokenSend.class, response -> {
            // Only the not-initialized status is switched to enabled, so a user who turned pushes
            // off stays off after later sends.
            if (checkStatus() == STATUS_NO_INIT) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Constants.PREF_FCM_STATUS, STATUS_ENABLED).apply();
                subscribeToDefaultTopics();
            }
        }, null) {

            @Override
            protected void appendHeaders(HashMap<String, String> headers) {
                headers.put("token", token);
                if (type != null) {
                    headers.put("type", type.name());
                }
                if (NotificationsAdapter.this.checkStatus() == STATUS_DISABLED) {
                    headers.put("unset", String.valueOf(true));
                }
            }
        };
    }

    @Override
    public void onFailure(Exception e) {
        // Only logs; reporting to Crashlytics happens in onComplete.
        Log.i("NotificationsAdapter", "FCM getToken failed: " + e);
    }
}
