/*
 * Subscribes and unsubscribes Firebase Cloud Messaging topics, prefixing each name with
 * "android-". Both calls are asynchronous: a failed task is only logged, while an exception thrown
 * while starting the call is reported to Crashlytics and logged. Three fixed topics have their own
 * convenience methods.
 */
package io.valralor.android.notifications;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationTopicSubscriber {
    private static final String TAG = "NTopicSubs";

    private static final String TOPIC_PREFIX = "android-";

    private static final String TOPIC_LATEST_NEWS = "latest-news";
    private static final String TOPIC_NEWS = "news";
    private static final String TOPIC_BREAKING_NEWS = "breaking-news";

    public static void subscribe(String topic) {
        Log.e(TAG, "subscribe topic: " + topic);
        // For example, "news" becomes "android-news".
        String topicName = TOPIC_PREFIX + topic;
        try {
            // Returns before the server confirms; the listener only reports a failed task.
            FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "FCM: topic subscribe error");
                        }
                    });
        } catch (Exception ex) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(ex);
            Log.e(TAG, "FCM: subscribe failed: exception=" + ex.getMessage());
        }
    }

    /**
     * Mirrors subscribe, with the same prefix and the same handling of errors.
     */
    public static void unsubscribe(String topic) {
        Log.e(TAG, "unsubscribe topic: " + topic);
        String topicName = TOPIC_PREFIX + topic;
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName)
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "FCM: topic unsubscribe error");
                        }
                    });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e(TAG, "FCM: unsubscribe failed: exception=" + ex.getMessage());
        }
    }

    /**
     * Of the fixed topics, only news and breaking-news are subscribed by NotificationsAdapter;
     * latest-news has to be requested through these methods.
     */
    public static void subscribeToLatestNews() {
        subscribe(TOPIC_LATEST_NEWS);
    }

    public static void unsubscribeFromLatestNews() {
        unsubscribe(TOPIC_LATEST_NEWS);
    }

    public static void subscribeToNews() {
        subscribe(TOPIC_NEWS);
    }

    public static void unsubscribeFromNews() {
        unsubscribe(TOPIC_NEWS);
    }

    public static void subscribeToBreakingNews() {
        subscribe(TOPIC_BREAKING_NEWS);
    }

    public static void unsubscribeFromBreakingNews() {
        unsubscribe(TOPIC_BREAKING_NEWS);
    }

}
