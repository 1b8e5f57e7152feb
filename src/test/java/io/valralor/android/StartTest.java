package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SplashActivity;

import java.net.ServerSocket;

public class StartTest extends AppTestBase {

    @Test
    public void splashLoadsSettingsAndOpensHomeOnFirstLeftMenuPage() {
        HomeActivity home = startHome();
        assertEquals("en", App.INSTANCE.settings.getSelectedLanguage().code);
        assertNotNull(home.menuPagesFragment);
        assertEquals("en", server.lastHeader("X-Language"));
    }

    @Test
    public void serverDownShowsRetrySnackbarThatAsksAgain() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        App.apiServer = "http://127.0.0.1:" + closedPort;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View[] retry = new View[1];
        waitUntil(() -> (retry[0] = splash.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action)) != null);
        TextView text = splash.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(splash.getString(R.string.error_network_connection), text.getText().toString());
        App.apiServer = server.url();
        retry[0].performClick();
        waitUntil(() -> App.INSTANCE.settings != null);
        assertTrue(App.INSTANCE.settings.languages.length > 1);
    }
}
