package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

// Stand-in for Firebase Cloud Messaging topics: no push service here; subscriptions are kept in a
// local set that getSubscribedTopics() shows.
public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> TOPICS = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public static Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(TOPICS);
    }

    /**
     * Completes at once with a null result, unlike Firebase, whose task finishes only after its
     * server records the subscription.
     */
    public Task<Void> subscribeToTopic(String topic) {
        Log.d(TAG, "subscribeToTopic: " + topic);
        TOPICS.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Log.d(TAG, "unsubscribeFromTopic: " + topic);
        TOPICS.remove(topic);
        return Tasks.forResult(null);
    }
}
