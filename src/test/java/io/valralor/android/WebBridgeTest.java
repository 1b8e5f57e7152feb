package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.UserFragment;
import io.valralor.android.controllers.articles.ArticlesActivity;
import io.valralor.android.controllers.issues.IssuesActivity;
import io.valralor.android.controllers.menu.MenuPageFragment;
import io.valralor.android.utils.Constants;
import io.valralor.android.utils.IntentUtil;
import io.valralor.android.utils.JSInterfaceBase;
import io.valralor.android.utils.UserAuth;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Links and the WAI bridge in web pages; toolbar search and cart. */
public class WebBridgeTest extends AppTestBase {

    /** The app's singletons that keep the previous test's App (preferences, database, base URL). */
    static void login() throws Exception {
        // POSTs the login form, because setDoOutput switches the connection to POST, as a reader
        // the server knows, reads result.token from the JSON answer and stores it with UserAuth so
        // later bridge and toolbar requests are authorized.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v1/android/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("email=reader%40valralor.example&password=secret123".getBytes(StandardCharsets.UTF_8));
        // An error status makes getInputStream throw, and an answer without result makes the chain
        // throw, so a failed login fails the calling test.
        String token = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("result").get("token").getAsString();
        UserAuth.saveToken(App.INSTANCE, token, 1);
    }

    static Intent nextStarted() {
        // Peeking waits without consuming the launch; getNextStartedActivity then removes it, so
        // the next call sees the following launch.
        waitUntil(() -> shadowOf(App.INSTANCE).peekNextStartedActivity() != null);
        return shadowOf(App.INSTANCE).getNextStartedActivity();
    }

    static String toastAfter(Runnable action) {
        // The toast count is read before the action, so an earlier toast with the same text cannot
        // satisfy the wait; the newest toast's text is returned.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The HTML the action puts into the web view. */
    static String htmlAfter(WebView web, Runnable action) {
        ShadowWebView.LoadDataWithBaseURL before = shadowOf(web).getLastLoadDataWithBaseURL();
        action.run();
        // Compared by reference, so any new loadDataWithBaseURL call ends the wait even when its
        // HTML matches the previous load.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != before);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static WebView pageWebView(HomeActivity home) {
        // The web view of the page home selected to show at start.
        return home.menuPagesFragment.fragmentToSelect.webView;
    }

    private static JSInterfaceBase bridge(HomeActivity home) {
        // The object the page's JavaScript reaches under the name WAI.
        return (JSInterfaceBase) shadowOf(pageWebView(home)).getJavascriptInterface("WAI");
    }

    @Test
    public void inPageLinkOpensArticleWhenServerKnowsItElseBrowser() throws Exception {
        WebView web = pageWebView(startHome());
        // A link to an article URL the server knows opens ArticlesActivity with that article's id,
        // here 2, instead of loading the page in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.valralor.example/article/2");
        Intent article = nextStarted();
        assertEquals(ArticlesActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(2, article.getIntExtra(ArticlesActivity.ARG_ARTICLE, 0));

        // An address with no known article opens BrowserActivity with the link unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://weather.example/today");
        Intent browser = nextStarted();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://weather.example/today", browser.getStringExtra(BrowserActivity.ARG_URL));

        // With apiServer on a closed port the article lookup fails, so the same article link falls
        // back to the browser.
        try (ServerSocket socket = new ServerSocket(0)) {
            App.apiServer = "http://127.0.0.1:" + socket.getLocalPort();
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.valralor.example/article/2");
        assertEquals("https://news.valralor.example/article/2", nextStarted().getStringExtra(BrowserActivity.ARG_URL));
    }

    @Test
    public void bridgeOpensScreensSharesAndLeaves() {
        HomeActivity home = startHome();
        JSInterfaceBase wai = bridge(home);

        wai.url("https://weather.example/today");
        BrowserActivity browser = startNext(BrowserActivity.class);
        WebView browserPage = browser.findViewById(R.id.webView);
        // The bridge's url call opens BrowserActivity, which loads exactly that address.
        assertEquals("https://weather.example/today", shadowOf(browserPage).getLastLoadedUrl());

        wai.share("https://news.valralor.example/article/3");
        // The started intent is a chooser wrapping the send intent in EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://news.valralor.example/info.php?param=https%3A%2F%2Fnews.valralor.example%2Farticle%2F3",
                send.getStringExtra(Intent.EXTRA_TEXT));

        wai.video("youtube", "abc123");
        // A youtube id becomes a vnd.youtube: URI, while an mp4 address is opened as given.
        assertEquals("vnd.youtube:abc123", nextStarted().getDataString());
        wai.video("mp4", "https://video.example/clip.mp4");
        assertEquals("https://video.example/clip.mp4", nextStarted().getDataString());

        wai.openIssue("1");
        assertEquals(IssuesActivity.class.getName(), nextStarted().getComponent().getClassName());
        // An unknown issue starts no screen; the server's message is toasted instead.
        assertEquals("issue not found", toastAfter(() -> wai.openIssue("99")));

        wai.openHomeActivity();
        Intent again = nextStarted();
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        // From home, the bridge restarts HomeActivity with exactly NEW_TASK and CLEAR_TASK,
        // clearing the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, again.getFlags());

        JSInterfaceBase inBrowser = (JSInterfaceBase) shadowOf(browserPage).getJavascriptInterface("WAI");
        // The same call from the browser's bridge instead starts home flagged as a login link from
        // an article, and that home then shows UserFragment.
        inBrowser.openHomeActivity();
        Intent login = nextStarted();
        assertTrue(login.getBooleanExtra(Constants.LOGIN_LINK_FROM_ARTICLE, false));
        HomeActivity loginHome = Robolectric.buildActivity(HomeActivity.class, login).setup().get();
        waitUntil(() -> loginHome.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserFragment);
        inBrowser.beforeUnloadPage();
        // beforeUnloadPage on the browser's bridge finishes the browser activity.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void bridgeLoadsServerPagesIntoThePage() throws Exception {
        HomeActivity home = startHome();
        WebView web = pageWebView(home);
        JSInterfaceBase wai = bridge(home);
        // Logging in before the bridge calls lets the cart calls below reach the server as this
        // user.
        login();

        // Each open call loads server HTML into the same web view; htmlAfter waits for each load
        // in turn, so one slow load cannot be mistaken for the next.
        assertTrue(htmlAfter(web, () -> wai.openIssues("1")).contains("Weekly No. 1"));
        assertTrue(htmlAfter(web, () -> wai.openMatch("10")).contains("Rovers 2 : 1 United"));
        assertTrue(htmlAfter(web, () -> wai.openRoster("10")).contains("Rovers roster"));
        assertTrue(htmlAfter(web, () -> wai.openBoxScore("10")).contains("Box score"));

        wai.getCategory(6);
        // getCategory loads the category's URL into the view rather than loading HTML.
        waitUntil(() -> "https://news.valralor.example/category/6".equals(shadowOf(web).getLastLoadedUrl()));

        // addToCart only toasts the server's message, while addToCartNew loads the returned cart
        // HTML, which lists item 7 from the earlier call as well as ticket 8.
        assertEquals("added to cart", toastAfter(() -> wai.addToCart("7")));
        String cart = htmlAfter(web, () -> wai.addToCartNew("8", "ticket"));
        assertTrue(cart, cart.contains("item 7") && cart.contains("ticket 8"));
        assertTrue(htmlAfter(web, wai::cart).contains("ticket 8"));
    }

    @Test
    public void favouritesNeedLoginThenToggleOnServer() throws Exception {
        JSInterfaceBase wai = bridge(startHome());
        String logIn = App.INSTANCE.getString(R.string.logged_in);
        // Without a token, each of these calls shows the logged_in string as a toast.
        assertEquals(logIn, toastAfter(() -> wai.addFavoriteArticles("1")));
        assertEquals(logIn, toastAfter(() -> wai.favorites("5")));
        assertEquals(logIn, toastAfter(() -> wai.addToCartNew("8", "ticket")));
        assertEquals(logIn, toastAfter(wai::cart));

        login();
        // After login, add and remove each toast the server's message naming the article or
        // category.
        assertEquals("article 1 added to favourites", toastAfter(() -> wai.addFavoriteArticles("1")));
        assertEquals("article 1 removed from favourites", toastAfter(() -> wai.removeFavoriteArticles("1")));
        assertEquals("category 5 added to favourites", toastAfter(() -> wai.favorites("5")));
        assertEquals("category 5 removed from favourites", toastAfter(() -> wai.removeFavorites("5")));
    }

    @Test
    public void toolbarSearchOpensSearchPageWhoseLinksStayOrOpenArticles() {
        HomeActivity home = startHome();
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_right_search).isVisible());
        shadowOf(home).clickMenuItem(R.id.action_right_search);
        BrowserActivity browser = startNext(BrowserActivity.class);
        WebView web = browser.findViewById(R.id.webView);
        // The toolbar search opens BrowserActivity on the search URL from IntentUtil.
        assertEquals(IntentUtil.getSearchIntentUrl(), shadowOf(web).getLastLoadedUrl());

        String term = IntentUtil.getSearchIntentUrl() + "bridge";
        // A link within the search page, the search URL plus a term, stays in the same web view,
        // while an article link opens ArticlesActivity with id 1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, term);
        assertEquals(term, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.valralor.example/article/1");
        assertEquals(1, nextStarted().getIntExtra(ArticlesActivity.ARG_ARTICLE, 0));

        // A subscription page shows the home toolbar; its search opens the search page too.
        App.flavor = "hanzamedia";
        BrowserActivity subscriptions = Robolectric.buildActivity(BrowserActivity.class, BrowserActivity.getIntent(
                App.INSTANCE, "https://api.newsroom.example/api/v1/android/subscriptionsByType/1")).setup().get();
        shadowOf(subscriptions).clickMenuItem(R.id.action_right_search);
        assertEquals(IntentUtil.getSearchIntentUrl(), nextStarted().getStringExtra(BrowserActivity.ARG_URL));
    }

    @Test
    public void toolbarCartNeedsLoginThenShowsServerMessageOrCartInPage() throws Exception {
        HomeActivity home = startHome();
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_right_cart).isVisible());
        // With no token at all, the cart item shows the logged_in string.
        assertEquals(App.INSTANCE.getString(R.string.logged_in),
                toastAfter(() -> shadowOf(home).clickMenuItem(R.id.action_right_cart)));

        UserAuth.saveToken(App.INSTANCE, "expired-token", 1);
        // A token the server does not accept gets the server's own "please log in" message
        // toasted.
        assertEquals("please log in", toastAfter(() -> shadowOf(home).clickMenuItem(R.id.action_right_cart)));

        login();
        // Once logged in, the cart HTML is loaded into the page's web view.
        assertTrue(htmlAfter(pageWebView(home), () -> shadowOf(home).clickMenuItem(R.id.action_right_cart)).contains("<h1>Cart</h1>"));

        App.INSTANCE.settings.options.has_bottom = true;
        // With has_bottom set, reselecting the first left-menu entry builds the layout with a
        // bottom bar; the cart must then load into that layout's current page.
        home.onDrawerLeftItemSelected(App.INSTANCE.settings.getSelectedLanguage().leftMenus[0], 0);
        idleFor(50);
        WebView bottomPage = home.menuPagesWithBottom.currentFrag.webView;
        assertTrue(htmlAfter(bottomPage, () -> shadowOf(home).clickMenuItem(R.id.action_right_cart)).contains("<h1>Cart</h1>"));

        App.flavor = "dan";
        // A new home started under this flavor; the cart HTML has to reach whichever web view it
        // shows.
        HomeActivity dan = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleFor(100);
        // It opens on the middle entry's first tab, whose sub-tab page stands in place of the pager.
        WebView shown = ((MenuPageFragment) dan.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).webView;
        assertTrue(htmlAfter(shown, () -> shadowOf(dan).clickMenuItem(R.id.action_right_cart)).contains("<h1>Cart</h1>"));
    }
}
