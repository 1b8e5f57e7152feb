/*
 * Keeps the user's notification topic subscriptions in a lazily created singleton. The topic tree
 * comes from the selected language in App settings, and the set of subscribed topic keys is loaded
 * from default SharedPreferences. enable copies that set onto each Topic's isEnabled flag,
 * recursing into subtopics. The subscribe and unsubscribe methods walk a topic and all its
 * descendants, call NotificationTopicSubscriber, and update the in-memory set and flags. The
 * public ones then persist the set with save, and a change survives a restart only once save has
 * run.
 */
package io.valralor.android.notifications.fcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.valralor.android.App;
import io.valralor.android.notifications.NotificationTopicSubscriber;
import io.valralor.android.request.model.Topic;
import io.valralor.android.utils.Constants;

import java.util.HashSet;

public class TopicsRepository {

    private static TopicsRepository instance;
    private Topic[] topics;
    private SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.INSTANCE);
    /**
     * Copied into a new HashSet so that later add, remove and clear calls change this copy and not
     * the set returned by SharedPreferences.
     */
    private HashSet<String> itemsFromStorage = new HashSet<>(sharedPreferences.getStringSet(Constants.PREF_KEY_NOTIFICATIONS_TOPICS, new HashSet<>()));


    public static TopicsRepository getInstance() {
        if (instance == null) {
            instance = new TopicsRepository();
        }
        return instance;
    }

    /**
     * With no selected language, topics stays null and no flags are set until setTopics is called.
     */
    private TopicsRepository() {
        if (App.INSTANCE.settings.getSelectedLanguage() != null) {
            setTopics();
            enable(this.topics);
        }
    }

    /**
     * Replaces the tree but does not rerun enable, so the flags on the new array keep whatever
     * values they already hold.
     */
    public void setTopics() {
        this.topics = App.INSTANCE.settings.getSelectedLanguage().topics;
    }

    private void enable(Topic[] topics) {
        for (Topic topic : topics) {
            topic.isEnabled = itemsFromStorage.contains(topic.topic);
            if (topic.hasSubtopics()) {
                enable(topic.subTopics);
            }
        }
    }

    public Topic[] getTopics() {
        return this.topics;
    }

    public void subscribe(Topic topic) {
        subscribeWithoutSave(topic);
        save();
    }

    /**
     * The remote call is skipped when the PREF_KEY_SHOULD_SUBSCRIBE preference is false (default
     * true). The key is still recorded and flagged enabled, so subscribeAllSelectedTopics can
     * replay it later.
     */
    private void subscribeWithoutSave(Topic topic) {
        if (shouldSubscribe()) {
            NotificationTopicSubscriber.subscribe(topic.topic);
        }
        itemsFromStorage.add(topic.topic);
        topic.isEnabled = true;
        subscribeToAllTopics(topic.subTopics);
    }

    private boolean shouldSubscribe() {
        return sharedPreferences.getBoolean(Constants.PREF_KEY_SHOULD_SUBSCRIBE, true);
    }

    private void subscribeToAllTopics(Topic[] topics) {
        if (topics != null && topics.length != 0) {
            for (Topic subtopic : topics) {
                subscribeWithoutSave(subtopic);
            }
        }
    }

    /**
     * The stored set is cleared first, so after the walk it holds exactly the keys in the current
     * tree. News and breaking news are subscribed separately.
     */
    public void subscribeToAllTopics() {
        itemsFromStorage.clear();
        subscribeToAllTopics(topics);
        save();
        NotificationTopicSubscriber.subscribeToNews();
        NotificationTopicSubscriber.subscribeToBreakingNews();
    }

    /**
     * Replays every stored key without checking shouldSubscribe and without changing the set or
     * the flags.
     */
    public void subscribeAllSelectedTopics() {
        for (String topic : itemsFromStorage) {
            NotificationTopicSubscriber.subscribe(topic);
        }
    }

    public void unsubscribe(Topic topic) {
        unsubscribeWithoutSave(topic);
        save();
    }

    public void unsubscribeFromAllTopics() {
        unsubscribeFromAllTopics(topics);
        itemsFromStorage.clear();
        save();
        NotificationTopicSubscriber.unsubscribeFromNews();
        NotificationTopicSubscriber.unsubscribeFromBreakingNews();
    }

    /**
     * Unlike the subscribe path, this always calls NotificationTopicSubscriber, whatever the
     * shouldSubscribe preference says.
     */
    private void unsubscribeWithoutSave(Topic topic) {
        NotificationTopicSubscriber.unsubscribe(topic.topic);
        itemsFromStorage.remove(topic.topic);
        topic.isEnabled = false;
        unsubscribeFromAllTopics(topic.subTopics);
    }

    private void unsubscribeFromAllTopics(Topic[] topics) {
        if (topics != null && topics.length != 0) {
            for (Topic subtopic : topics) {
                unsubscribeWithoutSave(subtopic);
            }
        }
    }

    public void unsubscribeAllSelectedTopics() {
        for (String topic : itemsFromStorage) {
            NotificationTopicSubscriber.unsubscribe(topic);
        }
    }


    /**
     * apply writes to disk asynchronously, so the in-memory set is the up-to-date copy.
     */
    protected void save() {
        sharedPreferences.edit().putStringSet(Constants.PREF_KEY_NOTIFICATIONS_TOPICS, itemsFromStorage).apply();
    }

    public boolean areDefaultTopicsSelected() {
        return sharedPreferences.getBoolean(Constants.PREF_KEY_DEFAULT_TOPICS_SELECTED, false);
    }

    /**
     * The flag written here is what areDefaultTopicsSelected later reads.
     */
    public void selectDefaultTopics() {
        subscribeToAllTopics();
        sharedPreferences.edit().putBoolean(Constants.PREF_KEY_DEFAULT_TOPICS_SELECTED, true).apply();
    }

    /**
     * An empty set returns false even before the tree is looked at. For example, with topic A
     * holding subtopic A1 and a set of {A}, the walk finds A1 missing and returns false.
     */
    public boolean areAllTopicsSelected() {
        if (itemsFromStorage.isEmpty()) {
            return false;
        }

        return allTopicsSelected(topics);
    }

    private boolean allTopicsSelected(Topic[] topics) {
        for (Topic topic : topics) {
            if (!itemsFromStorage.contains(topic.topic)) {
                return false;
            }
            if (topic.subTopics != null) {
                if (!allTopicsSelected(topic.subTopics)) {
                    return false;
                }
            }
        }
        return true;
    }

}
