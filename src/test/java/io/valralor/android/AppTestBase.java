package io.valralor.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SplashActivity;
import io.valralor.android.utils.LanguageManager;
import io.valralor.stubserver.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app against the stub server on 127.0.0.1 (one per test run). Each test gets a fresh App
 * from Robolectric; the app's own singletons keep the previous App's context, so they are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void pointAppAtStubServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        String[][] singletons = {
                {"io.valralor.android.utils.LanguageManager", "INSTANCE"},
                {"io.valralor.android.notifications.fcm.TopicsRepository", "instance"},
                {"io.valralor.android.notifications.NotificationsAdapter", "instance"},
                {"io.valralor.android.utils.FontSizeUtils", "instance"},
                {"io.valralor.android.utils.ImageSaver", "instance"},
                {"io.valralor.android.utils.RetrofitInstance", "retrofit"},
                {"io.valralor.android.request.RequestModel", "requestQueue"},
                {"io.valralor.android.controllers.saved.DBSavedArticles", "instance"},
                {"io.valralor.android.controllers.saved.DBSavedCategories", "instance"},
                {"io.valralor.android.controllers.saved.DBSavedIssues", "instance"},
                {"io.valralor.android.controllers.saved.DBSavedIssuesMainPages", "instance"},
        };
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        App.INSTANCE.onCreate();
        App.apiServer = server.url();
    }

    /**
     * Runs the main looper, its clock 50 ms further each round, until the condition holds (network
     * answers arrive on other threads).
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idleFor(50);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, built and resumed like the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(App.INSTANCE).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Splash with a language already chosen, through to the home screen. */
    protected static HomeActivity startHome() {
        LanguageManager.getInstance(App.INSTANCE).selectLanguage("en");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> shadowOf(App.INSTANCE).peekNextStartedActivity() != null);
        HomeActivity home = startNext(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
