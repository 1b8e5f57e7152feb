/*
 * Tests app start: the first-run language picker, a later start that reuses the stored language
 * across a rotation, the retry snackbar when the API server cannot be reached, and the offline
 * notice on home. The server, waitUntil, startHome and startNext come from AppTestBase.
 */
package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SplashActivity;
import io.valralor.android.request.model.MenuType;
import io.valralor.android.utils.LanguageManager;

import java.net.ServerSocket;

public class StartTest extends AppTestBase {

    private static View snackbarAction(android.app.Activity activity) {
        return activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
    }

    /**
     * Counts live threads whose class belongs to the com.android.volley package; the difference
     * before and after bounds how many request threads the starts created.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void firstStartAsksLanguageThenOpensHomeOnFirstLeftMenuPage() {
        long threadsBefore = volleyThreads();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No language chosen yet: the device's stays.
        assertEquals("en", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The first settings request carries an empty X-Language header because no language has
        // been stored yet.
        assertEquals("", server.lastHeader("X-Language"));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView languages = picker.getListView();
        assertEquals(2, languages.getCount());
        // Picking the second of the two entries selects German, which the "de" checks below rely
        // on.
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);

        HomeActivity home = startNext(HomeActivity.class);
        assertEquals("de", LanguageManager.getInstance(App.INSTANCE).getSelectedLanguage());
        assertEquals(MenuType.home, App.INSTANCE.settings.getSelectedLanguage().leftMenus[0].type);
        assertSame(home.menuPagesFragment, home.getSupportFragmentManager().findFragmentById(R.id.container));
        // A non-null fragmentToSelect shows a page of the first left menu, whose type is home, was
        // chosen for display.
        assertNotNull(home.menuPagesFragment.fragmentToSelect);
        assertEquals("de", home.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Next start, the device turned: the stored choice is sent and no picker is shown; the
        // screens take the language onto their own context, which is in landscape now.
        RuntimeEnvironment.setQualifiers("+land");
        // Resetting dialogs means getLatestDialog afterwards reports only a picker shown by this
        // second start.
        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits until the splash screen has started the next activity, which happens once settings
        // have loaded.
        waitUntil(() -> shadowOf(App.INSTANCE).peekNextStartedActivity() != null);
        assertEquals("de", server.lastHeader("X-Language"));
        assertNull(ShadowDialog.getLatestDialog());
        Configuration turned = startNext(HomeActivity.class).getResources().getConfiguration();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, turned.orientation);
        assertEquals("de", turned.getLocales().get(0).getLanguage());
        // Every request went through one Volley queue (a cache and four network threads).
        assertTrue(volleyThreads() - threadsBefore <= 5);
    }

    @Test
    public void serverDownShowsRetrySnackbarThatAsksAgain() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket again gives a local port on which nothing listens,
        // so requests there fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        App.apiServer = "http://127.0.0.1:" + closedPort;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> snackbarAction(splash) != null);
        TextView text = splash.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(splash.getString(R.string.error_network_connection), text.getText().toString());
        // settings stays null because the settings request never succeeded.
        assertNull(App.INSTANCE.settings);

        // The server is pointed back at the working one before the retry tap, so settings loading
        // afterwards shows the action repeats the request.
        App.apiServer = server.url();
        snackbarAction(splash).performClick();
        waitUntil(() -> App.INSTANCE.settings != null);
    }

    @Test
    public void homeShowsOfflineSnackbarOnceAfterOfflineStart() {
        // A normal start first loads settings; only then is offlineMode switched on in the default
        // preferences.
        startHome().finish();
        PreferenceManager.getDefaultSharedPreferences(App.INSTANCE).edit().putBoolean("offlineMode", true).apply();
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(snackbarAction(offline));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A second home start shows no snackbar, so the offline notice appears only once.
        assertNull(snackbarAction(again));
    }
}
