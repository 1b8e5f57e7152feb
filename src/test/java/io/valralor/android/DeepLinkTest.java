/*
 * Robolectric tests for how the splash screen routes incoming links and notification extras. Each
 * case checks that the manifest sends the link to SplashActivity, runs the splash and inspects the
 * first activity it starts. Numeric param values open that article, other links are looked up
 * through the server and fall back to BrowserActivity, and notification extras take precedence
 * over the link.
 */
package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SplashActivity;
import io.valralor.android.controllers.articles.ArticlesActivity;
import io.valralor.android.utils.LanguageManager;

import java.net.ServerSocket;

public class DeepLinkTest extends AppTestBase {

    @Before
    public void chooseLanguage() {
        // Chosen before each test, as startHome does, so routing runs with a language already
        // selected.
        LanguageManager.getInstance(App.INSTANCE).selectLanguage("en");
    }

    /** Opens the link in the splash as the system would and returns the screen it starts. */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // MATCH_DEFAULT_ONLY resolves the link as an implicit view intent would, so this fails if
        // the manifest filter stops matching it.
        assertEquals(SplashActivity.class.getName(),
                App.INSTANCE.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        Robolectric.buildActivity(SplashActivity.class, view).setup();
        waitUntil(() -> shadowOf(App.INSTANCE).peekNextStartedActivity() != null);
        // Peeks instead of taking the intent, so startNext can still consume it; tests that open
        // several links consume or clear it in between.
        return shadowOf(App.INSTANCE).peekNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void paramLinkOpensThatArticle() {
        assertOpens(ArticlesActivity.class, open("https://news.valralor.example/story?param=3"));
        ArticlesActivity article = startNext(ArticlesActivity.class);
        assertEquals(3, article.getIntent().getIntExtra(ArticlesActivity.ARG_ARTICLE, 0));

        // A param that is not a number sends the original link to BrowserActivity unchanged.
        Intent notANumber = open("https://news.valralor.example/story?param=abc");
        assertOpens(BrowserActivity.class, notANumber);
        assertEquals("https://news.valralor.example/story?param=abc", notANumber.getStringExtra(BrowserActivity.ARG_URL));
    }

    @Test
    public void otherLinksAreResolvedByTheServerToArticleOrBrowser() throws Exception {
        // Settings answer, then the look-up fails: the link still opens, in the browser.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.valralor.example/article/1"))).setup();
        // The switch waits until settings have loaded from the working server, so only the link
        // look-up that follows meets the closed port.
        waitUntil(() -> App.INSTANCE.settings != null);
        App.apiServer = "http://127.0.0.1:" + closedPort;
        waitUntil(() -> shadowOf(App.INSTANCE).peekNextStartedActivity() != null);
        Intent failed = shadowOf(App.INSTANCE).peekNextStartedActivity();
        assertOpens(BrowserActivity.class, failed);
        assertEquals("https://news.valralor.example/article/1", failed.getStringExtra(BrowserActivity.ARG_URL));
        shadowOf(App.INSTANCE).clearNextStartedActivities();
        // The server address and the started-activity queue are restored before the next link.
        App.apiServer = server.url();

        Intent found = open("https://news.valralor.example/article/2");
        assertOpens(ArticlesActivity.class, found);
        assertEquals(2, found.getIntExtra(ArticlesActivity.ARG_ARTICLE, 0));
        shadowOf(App.INSTANCE).clearNextStartedActivities();

        Intent notFound = open("https://news.valralor.example/unknown");
        assertOpens(BrowserActivity.class, notFound);
        assertEquals("https://news.valralor.example/unknown", notFound.getStringExtra(BrowserActivity.ARG_URL));
    }

    @Test
    public void audioPortalAddressOpensHome() {
        // This address must route to HomeActivity, which must then build and resume.
        assertOpens(HomeActivity.class, open("http://audio-portal.example"));
        startNext(HomeActivity.class);
    }

    @Test
    public void notificationExtrasOpenTheirScreenBeforeAnyLink() {
        // The intent also carries a link, but the extras with type article and param 4 decide the
        // screen.
        Intent fromArticlePush = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audio-portal.example"))
                .putExtra("type", "article").putExtra("param", "4");
        Robolectric.buildActivity(SplashActivity.class, fromArticlePush).setup();
        waitUntil(() -> shadowOf(App.INSTANCE).peekNextStartedActivity() != null);
        assertEquals(4, startNext(ArticlesActivity.class).getIntent().getIntExtra(ArticlesActivity.ARG_ARTICLE, 0));

        // With type url, the url extra goes to BrowserActivity, even with an empty param and no
        // action or link.
        Intent fromUrlPush = new Intent().putExtra("type", "url").putExtra("param", "")
                .putExtra("url", "https://news.valralor.example/timetable");
        Robolectric.buildActivity(SplashActivity.class, fromUrlPush).setup();
        waitUntil(() -> shadowOf(App.INSTANCE).peekNextStartedActivity() != null);
        assertEquals("https://news.valralor.example/timetable",
                startNext(BrowserActivity.class).getIntent().getStringExtra(BrowserActivity.ARG_URL));
    }
}
