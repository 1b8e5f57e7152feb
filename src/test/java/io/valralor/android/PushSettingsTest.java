/*
 * Tests the app's push handling and push settings in a simulated Android runtime. Messages handed
 * to the messaging service are checked for the notifications they post, the screen each tap opens,
 * duplicate dropping and the STOP action. A new token is checked against the record the push
 * server keeps for this installation. The settings checkbox and topic boxes are checked against
 * the Firebase topics they leave subscribed, and the home ad slot is checked to stay hidden. Each
 * test begins with English selected, a freshly created service and no subscribed topics, so topic
 * assertions see only what that test caused.
 */
package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SettingsFragment;
import io.valralor.android.controllers.articles.ArticlesActivity;
import io.valralor.android.notifications.NotificationsAdapter;
import io.valralor.android.notifications.fcm.FcmStopFilter;
import io.valralor.android.notifications.fcm.FirebaseMessagingService;
import io.valralor.android.ui.DoubleClickAdLoader;
import io.valralor.android.utils.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The server, waitUntil and startHome used below are inherited from AppTestBase, not declared
 * here.
 */
public class PushSettingsTest extends AppTestBase {

    /**
     * Rebuilt before every test through Robolectric.setupService, so its onCreate has already run
     * when messages are delivered.
     */
    private FirebaseMessagingService service;
    /**
     * Shadow of the system notification manager; size(), getNotification(id) and
     * getAllNotifications() read what the service has posted so far.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUpService() {
        // English is selected first so the topic names checked later, such as android-en_news, and
        // the English labels searched for do not depend on the language a previous test left
        // selected.
        LanguageManager.getInstance(App.INSTANCE).selectLanguage("en");
        service = Robolectric.setupService(FirebaseMessagingService.class);
        notifications = shadowOf((NotificationManager) App.INSTANCE.getSystemService(Context.NOTIFICATION_SERVICE));
        // Walks a copy of the subscribed topics so that unsubscribing cannot change the collection
        // being iterated; afterwards the test starts with no topics.
        for (String topic : new ArrayList<>(FirebaseMessaging.getSubscribedTopics())) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    /**
     * Pairs alternating arguments into a payload, e.g. data("type", "article", "param", "2") gives
     * {type=article, param=2}; a repeated key keeps its last value, and an odd argument count
     * throws on the unpaired last key.
     */
    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Hands the payload to the service the way an incoming push would arrive, then drains the main
     * looper so any work queued there is finished before the caller asserts.
     */
    private void deliver(Map<String, String> data, RemoteMessage.Notification notification) {
        service.onMessageReceived(new RemoteMessage("sender", data, notification));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first posted notification whose EXTRA_TITLE equals the title, or null, so
     * assertNull(posted(...)) proves a title was never shown; title must not be null.
     */
    private Notification posted(String title) {
        for (Notification n : notifications.getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    /** Taps the notification's pending intent and returns the screen it starts. */
    private static Intent tap(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        // getNextStartedActivity consumes the recorded launch, so consecutive taps each read their
        // own intent instead of an earlier one.
        Intent started = shadowOf(App.INSTANCE).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    @Test
    public void bothPayloadShapesPostNotificationsWhoseTapOpensTheRightScreen() throws Exception {
        // First payload shape: type and param in the data map with the title and body in the
        // notification part; the next two use the other shape, with notificationType, title and
        // text all in data and an empty liveNotificationID.
        deliver(data("type", "article", "param", "2"),
                new RemoteMessage.Notification(null, "Cup final", "Local team wins", null, null));
        deliver(data("notificationType", "url", "liveNotificationID", "", "title", "Timetable",
                "text", "New times", "url", "https://news.valralor.example/timetable"), null);
        deliver(data("notificationType", "storefront", "liveNotificationID", "", "title", "New issue",
                "text", "Out now"), null);
        // Three distinct messages give three notifications, so none of them counts as a repeat of
        // another.
        assertEquals(3, notifications.size());

        Intent article = tap(posted("Cup final").contentIntent);
        assertEquals(ArticlesActivity.class.getName(), article.getComponent().getClassName());
        // The data value "2" must come back as the int extra 2; a missing extra would read as the
        // default 0 and fail.
        assertEquals(2, article.getIntExtra(ArticlesActivity.ARG_ARTICLE, 0));
        Intent page = tap(posted("Timetable").contentIntent);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://news.valralor.example/timetable", page.getStringExtra(BrowserActivity.ARG_URL));
        // A storefront message carries no target of its own and its tap opens HomeActivity.
        assertEquals(HomeActivity.class.getName(), tap(posted("New issue").contentIntent).getComponent().getClassName());
        // The first message had no sound; the sound-on channel still gets the sound.
        assertNotNull(((NotificationManager) App.INSTANCE.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("live_on").getSound());
    }

    @Test
    public void aRepeatedMessageIsDropped() {
        Map<String, String> a = data("notificationType", "article", "liveNotificationID", "", "title", "A", "udid", "1");
        Map<String, String> b = data("notificationType", "article", "liveNotificationID", "", "title", "B", "udid", "2");
        deliver(a, null);
        // The second delivery of a is dropped, leaving one notification.
        deliver(a, null);
        assertEquals(1, notifications.size());
        deliver(b, null);
        // a arrives again after b and is posted, bringing the count to 3: only a message identical
        // to the one just before is dropped, not any message seen earlier.
        deliver(a, null);
        assertEquals(3, notifications.size());
    }

    @Test
    public void imageAndLiveNotificationsAndStopDropsThatId() throws Exception {
        // The image URL points at the test server, so posting involves a local fetch; the count is
        // therefore awaited with waitUntil rather than asserted right after delivery.
        String image = server.url() + "/any.png";
        deliver(data("type", "article", "param", "1"), new RemoteMessage.Notification("", "Exhibition", "Opens", image, null));
        deliver(data("notificationType", "article_live_score", "liveNotificationID", "77", "udid", "3",
                "title", "Live 1:0", "imageUrl", image), null);
        waitUntil(() -> notifications.size() == 2);
        // The plain article notification gets no action buttons; only the live notification below
        // has one.
        assertNull(posted("Exhibition").actions);
        // Live notifications are posted under their liveNotificationID, so id 77 finds this one
        // directly.
        Notification live = notifications.getNotification(77);
        // Its udid 3 is the article id the tap passes to ArticlesActivity.
        assertEquals(3, tap(live.contentIntent).getIntExtra(ArticlesActivity.ARG_ARTICLE, 0));
        assertEquals("STOP", live.actions[0].title.toString());

        // Pressing STOP must remove notification 77 and leave the id marked stopped, as a newly
        // built FcmStopFilter reports.
        live.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(77));
        assertTrue(new FcmStopFilter(App.INSTANCE).isStopped(77));

        deliver(data("notificationType", "article_live_score", "liveNotificationID", "77", "udid", "3",
                "title", "Live 2:0", "imageUrl", image), null);
        deliver(data("notificationType", "url_live_score", "liveNotificationID", "78", "url", "https://news.valralor.example/live",
                "title", "Live elsewhere", "imageUrl", image), null);
        // Waiting for id 78 makes sure both later messages have been handled, so the following
        // null really means the update for stopped id 77 was suppressed.
        waitUntil(() -> notifications.getNotification(78) != null);
        assertNull(posted("Live 2:0"));
    }

    @Test
    public void newTokenIsSentToThePushServer() {
        String uuid = App.INSTANCE.getInstanceUUID();
        // Getting the adapter registers this installation with the push server, creating the
        // record keyed by the instance UUID that onNewToken then updates.
        NotificationsAdapter.getInstance(App.INSTANCE);
        waitUntil(() -> server.pushRecords().containsKey(uuid));
        service.onNewToken("token-from-fcm");
        waitUntil(() -> "token-from-fcm".equals(server.pushRecords().get(uuid).get("token")));
        Map<String, String> record = server.pushRecords().get(uuid);
        // type "fcm" and unset "false" mark an active FCM registration for this installation.
        assertEquals("fcm", record.get("type"));
        assertEquals("false", record.get("unset"));
    }

    @Test
    public void settingsPushCheckboxAndTopicsSubscribeAndUnsubscribe() {
        HomeActivity home = startHome();
        String uuid = App.INSTANCE.getInstanceUUID();
        // Starting home subscribes to android-news; waiting for it means the push checkbox
        // reflects an enabled state.
        waitUntil(() -> FirebaseMessaging.getSubscribedTopics().contains("android-news"));

        ViewGroup leftMenu = home.findViewById(R.id.left_drawer);
        // Clicks every left-menu child whose subtree contains a "Settings" label, so more than one
        // match would be clicked.
        for (int i = 0; i < leftMenu.getChildCount(); i++) {
            if (find(leftMenu.getChildAt(i), TextView.class, "Settings") != null) {
                leftMenu.getChildAt(i).performClick();
            }
        }
        // Draining the looper lets the fragment transaction commit before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        CheckBox push = settings.getView().findViewById(R.id.settingsPushNotifications);
        assertTrue(push.isChecked());

        // Unchecking push must set unset to true on the server record and drop both general
        // topics.
        push.performClick();
        waitUntil(() -> "true".equals(server.pushRecords().get(uuid).get("unset")));
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("android-news"));
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("android-breaking-news"));
        // Checking it again resets unset to false; only android-breaking-news is asserted to
        // return.
        push.performClick();
        waitUntil(() -> "false".equals(server.pushRecords().get(uuid).get("unset")));
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("android-breaking-news"));

        View page = settings.getView();
        CheckBox all = checkBox(page, home.getString(R.string.select_all_topics));
        // Selecting all subscribes every topic of the language, subtopics included, and checks
        // their boxes.
        all.performClick();
        assertTrue(FirebaseMessaging.getSubscribedTopics().containsAll(Arrays.asList("android-en_news",
                "android-en_sport", "android-en_sport_football", "android-en_sport_basketball", "android-en_breaking")));
        assertTrue(checkBox(page, "Football").isChecked());
        // Deselecting all removes every android-en_ topic and unchecks the boxes.
        all.performClick();
        assertTrue(FirebaseMessaging.getSubscribedTopics().stream().noneMatch(t -> t.startsWith("android-en_")));
        assertFalse(checkBox(page, "News").isChecked());

        // Checking a parent topic subscribes it with its subtopics and checks their boxes, leaves
        // sibling News off, and so leaves select-all unchecked.
        checkBox(page, "Sport").performClick();
        assertTrue(FirebaseMessaging.getSubscribedTopics().containsAll(Arrays.asList(
                "android-en_sport", "android-en_sport_football", "android-en_sport_basketball")));
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("android-en_news"));
        assertTrue(checkBox(page, "Basketball").isChecked());
        assertFalse(all.isChecked());
    }

    @Test
    public void homeAdSlotStaysHidden() {
        HomeActivity home = startHome();
        DoubleClickAdLoader ad = find(home.getWindow().getDecorView(), DoubleClickAdLoader.class);
        // The loader holds a PublisherAdView as its first child yet the slot itself is GONE.
        assertTrue(ad.getChildAt(0) instanceof PublisherAdView);
        assertEquals(View.GONE, ad.getVisibility());
    }

    /**
     * Depth-first search that tests the root itself first and returns the first view of the type,
     * or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * First CheckBox whose label equals the text exactly.
     */
    private static CheckBox checkBox(View view, String text) {
        return find(view, CheckBox.class, text);
    }

    private static <T extends TextView> T find(View view, Class<T> type, String text) {
        // Matches by type and by exact, case-sensitive text; children are searched in order, so
        // the first match in depth-first order wins.
        if (type.isInstance(view) && text.equals(((TextView) view).getText().toString())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
