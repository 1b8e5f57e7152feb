/*
 * Robolectric tests for the article screen against the server at App.apiServer. Article pages are
 * reached through their ViewPager fragments and checked by the HTML their web view received. Menu
 * items are clicked through the shadow activity, and the intents they start are read back. Saved
 * articles are checked both in the my_content list and when the server cannot be reached.
 */
package io.valralor.android;

import static io.valralor.android.WebBridgeTest.nextStarted;
import static io.valralor.android.WebBridgeTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.articles.ArticlesActivity;
import io.valralor.android.controllers.gallery.GalleryActivity;
import io.valralor.android.request.model.Gallery;
import io.valralor.android.request.model.MenuItem;
import io.valralor.android.request.model.MenuType;
import io.valralor.android.utils.JSInterfaceBase;

import java.net.ServerSocket;

/** The article screen. */
public class ArticleTest extends AppTestBase {

    private static ArticlesActivity open(int id) {
        return Robolectric.buildActivity(ArticlesActivity.class, ArticlesActivity.getIntent(App.INSTANCE, id)).setup().get();
    }

    private static WebView webView(ArticlesActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.article_pager);
        // instantiateItem returns the page fragment for that position; its view must already
        // exist, or requireView throws.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.requireView().findViewById(R.id.article_web_view);
    }

    /** The HTML the web view shows, once it shows some. */
    private static String html(WebView web) {
        // Page content arrives asynchronously, so this waits until loadDataWithBaseURL has been
        // called.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articleByIdWithShareCommentsAndFontSize() {
        startHome();
        ArticlesActivity article = open(1);
        WebView web = webView(article, 0);
        assertTrue(html(web).contains("second bridge over the river"));

        shadowOf(article).clickMenuItem(R.id.action_share);
        // The share item starts a chooser, and the send intent with the article link sits inside
        // it as EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://news.valralor.example/info.php?param=1", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(article).clickMenuItem(R.id.action_comments);
        assertEquals("https://talk.comments.example/embed/stream?id=1", nextStarted().getStringExtra(BrowserActivity.ARG_URL));

        shadowOf(article).clickMenuItem(R.id.action_font_size);
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        SeekBar seekBar = (SeekBar) custom.getChildAt(0);
        // Moving to the last step, 15, stores 50 + 15 * 10 = 200 and, through the change listener,
        // sets the open web view's zoom at once; the next article then reads the same stored
        // value.
        seekBar.setProgress(seekBar.getMax());
        assertEquals(200, web.getSettings().getTextZoom());
        WebView next = webView(open(2), 0);
        html(next);
        assertEquals(200, next.getSettings().getTextZoom());
    }

    @Test
    public void bridgeOpenArticlePagesThroughRelatedArticles() {
        HomeActivity home = startHome();
        WebView homePage = home.menuPagesFragment.fragmentToSelect.webView;
        ((JSInterfaceBase) shadowOf(homePage).getJavascriptInterface("WAI")).openArticle(1);
        waitUntil(() -> shadowOf(App.INSTANCE).peekNextStartedActivity() != null);
        ArticlesActivity article = startNext(ArticlesActivity.class);
        ViewPager pager = article.findViewById(R.id.article_pager);
        // Opening article 1 this way gives a pager of three articles; page 2 holds a different
        // article, and the comments link follows the page shown.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(html(webView(article, 0)).contains("second bridge over the river"));

        // Jumping without animation and then idling lets the pager create that page's fragment.
        pager.setCurrentItem(2, false);
        idleFor(50);
        assertTrue(html(webView(article, 2)).contains("Museum opens winter exhibition"));
        shadowOf(article).clickMenuItem(R.id.action_comments);
        assertEquals("https://talk.comments.example/embed/stream?id=3", nextStarted().getStringExtra(BrowserActivity.ARG_URL));
    }

    @Test
    public void galleryPagesThroughImagesWithCaptions() {
        startHome();
        ArticlesActivity article = open(1);
        html(webView(article, 0));
        // The gallery item is checked only after the HTML has loaded.
        assertTrue(shadowOf(article).getOptionsMenu().findItem(R.id.action_gallery).isVisible());
        shadowOf(article).clickMenuItem(R.id.action_gallery);
        GalleryActivity gallery = startNext(GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.pager);
        TextView number = gallery.findViewById(R.id.image_number);
        TextView caption = gallery.findViewById(R.id.image_caption);
        assertEquals(3, pager.getAdapter().getCount());
        // The counter is one-based, so page index 2 shows 3 / 3; the counter and the caption
        // update as soon as the page changes.
        assertEquals("Image 1 / 3", number.getText().toString());
        assertEquals("The old bridge at dawn", caption.getText().toString());

        pager.setCurrentItem(2, false);
        assertEquals("Image 3 / 3", number.getText().toString());
        assertEquals("Councillors after the vote", caption.getText().toString());

        // An empty Gallery must open with zero pages rather than failing.
        GalleryActivity.start(article, new Gallery());
        assertEquals(0, ((ViewPager) startNext(GalleryActivity.class).findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void savedArticleIsListedInMyContentAndShownWhenRequestFails() throws Exception {
        HomeActivity home = startHome();
        ArticlesActivity article = open(1);
        html(webView(article, 0));
        assertEquals(article.getString(R.string.article_saved),
                toastAfter(() -> shadowOf(article).clickMenuItem(R.id.action_save)));

        // Row 5 of the selected language's left menu must be the my_content entry, which is then
        // selected as the drawer would select it.
        MenuItem myContent = App.INSTANCE.settings.getSelectedLanguage().leftMenus[5];
        assertEquals(MenuType.my_content, myContent.type);
        home.onDrawerLeftItemSelected(myContent, 5);
        idleFor(50);
        View row = ((RecyclerView) home.findViewById(R.id.list)).getChildAt(0);
        assertEquals("City council approves new river bridge", ((TextView) row.findViewById(R.id.text)).getText().toString());
        row.performClick();
        assertEquals(1, nextStarted().getIntExtra(ArticlesActivity.ARG_ARTICLE, 0));

        // With the server unreachable, the saved article 1 still shows its stored HTML, while the
        // unsaved article 4 gets a toast and no content.
        try (ServerSocket socket = new ServerSocket(0)) {
            App.apiServer = "http://127.0.0.1:" + socket.getLocalPort();
        }
        assertTrue(html(webView(open(1), 0)).contains("second bridge over the river"));
        // A one-element array lets the lambda hand back the activity, since a lambda can only
        // capture effectively final locals.
        ArticlesActivity[] unsaved = new ArticlesActivity[1];
        toastAfter(() -> unsaved[0] = open(4));
        assertNull(shadowOf(webView(unsaved[0], 0)).getLastLoadDataWithBaseURL());
    }
}
