/*
 * Robolectric tests drive HomeActivity's navigation: the left drawer rows, the back button, top
 * tab pages with their right-hand menus, the bottom navigation bar, and the "dan" flavor's
 * bottom-and-top layout. Each test clicks views found by id and advances the main looper with
 * idleFor so that fragment transactions and layouts run. It then checks which fragment fills the
 * container and which URL that fragment's WebView last loaded. The static helpers leftRow, page,
 * slide and lastUrl are shared by the tests. Tests that change App.flavor or App.INSTANCE.settings
 * do so after finishing a first HomeActivity and before building a new one, so the new activity is
 * set up with the changed values.
 */
package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import io.valralor.android.controllers.BrowserFragment;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.QrCodeScanner;
import io.valralor.android.controllers.SettingsFragment;
import io.valralor.android.controllers.UserFragment;
import io.valralor.android.controllers.menu.MenuActivity;
import io.valralor.android.controllers.menu.MenuPageFragment;
import io.valralor.android.controllers.menu.MenuPagesFragment;
import io.valralor.android.controllers.menu.MenuPagesWithBottom;
import io.valralor.android.controllers.saved.MyCategoriesFragment;
import io.valralor.android.controllers.saved.SavedArticlesFragment;
import io.valralor.android.controllers.saved.SavedIssuesFragment;
import io.valralor.android.request.model.Language;
import io.valralor.android.request.model.MenuItem;

import java.util.Arrays;

public class HomeTest extends AppTestBase {

    /**
     * Expected page URLs are this prefix plus a path; for example, the Privacy row must leave SITE
     * + "privacy" as the browser's last loaded URL.
     */
    private static final String SITE = "https://news.valralor.example/en/";

    /** Row of the left drawer (sub-entries flattened in: 0 Home, 1 Sections, 2-3 its subs, 4 Imprint...). */
    private static View leftRow(HomeActivity home, int position) {
        RecyclerView drawer = home.findViewById(R.id.left_drawer);
        // Scrolling and idling first lays the row out. findViewHolderForAdapterPosition returns
        // null for a position with no bound view, and the itemView access would then throw a
        // NullPointerException.
        drawer.scrollToPosition(position);
        idleFor(100);
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment page(HomeActivity home) {
        // Idles so that a pending fragment transaction from the last click is committed before the
        // container is looked up.
        idleFor(100);
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the drawer's slide as the frames would (Robolectric draws none). */
    private static void slide(HomeActivity home) {
        // Twenty steps of 50 ms give one second of simulated time, and each step lets the drawer's
        // scroller advance. The drawer's open or closed state is only checked after this loop.
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            home.getDrawerLayout().computeScroll();
        }
    }

    private static String lastUrl(WebView webView) {
        // Returns the URL of the last loadUrl call recorded by the shadow, or null if the WebView
        // loaded nothing.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void leftDrawerOpensThePageOfEachMenuType() {
        HomeActivity home = startHome();
        // Each row is {drawer position, expected fragment class, optional URL path}, and only
        // BrowserFragment rows carry the path. The list ends on position 0, so the later steps
        // start again from the home pages.
        Object[][] rows = {
                {1, BrowserFragment.class, "sections"}, {5, SettingsFragment.class}, {6, BrowserFragment.class, "about"},
                {7, SavedArticlesFragment.class}, {8, UserFragment.class}, {9, BrowserFragment.class, "privacy"},
                {14, SavedIssuesFragment.class}, {15, MyCategoriesFragment.class}, {0, MenuPagesFragment.class},
        };
        for (Object[] row : rows) {
            leftRow(home, (int) row[0]).performClick();
            Fragment page = page(home);
            assertSame(row[1], page.getClass());
            // The cast holds because only rows with a third element expect a BrowserFragment.
            if (row.length > 2) {
                assertEquals(SITE + row[2], lastUrl(((BrowserFragment) page).webView));
            }
            // The row is fetched again after the click and must now show as selected.
            assertTrue(leftRow(home, (int) row[0]).isSelected());
        }
        // Row 15 was selected before the final click on row 0, so this shows that the selection
        // moves rather than accumulating.
        assertFalse(leftRow(home, 15).isSelected());

        leftRow(home, 9).performClick();
        leftRow(home, 10).performClick(); // Podcasts: no player module here, the page stays
        // The privacy URL is still the last one loaded, so the Podcasts click did not replace the
        // browser page.
        assertEquals(SITE + "privacy", lastUrl(((BrowserFragment) page(home)).webView));

        leftRow(home, 12).performClick();
        // Row 12 starts QrCodeScanner for a result, and the shadow records that launch.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(QrCodeScanner.class.getName(), scan.intent.getComponent().getClassName());
        // Returning RESULT_CANCELED with no data intent leaves the home pages fragment in the
        // container.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertTrue(page(home) instanceof MenuPagesFragment);
    }

    @Test
    public void backClosesDrawerThenReturnsHomeThenStepsBackInPageThenLeaves() {
        HomeActivity home = startHome();
        leftRow(home, 5).performClick();
        // The toolbar's home button opens the left drawer, and slide then runs its animation to
        // the end.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slide(home);
        assertTrue(home.getDrawerLayout().isDrawerOpen());

        // The first back press only closes the open drawer and leaves Settings showing.
        home.onBackPressed();
        slide(home);
        assertFalse(home.getDrawerLayout().isDrawerOpen());
        assertTrue(page(home) instanceof SettingsFragment);

        // The second back press goes from Settings to the home pages, where the toolbar's title
        // display bit is cleared.
        home.onBackPressed();
        assertTrue(page(home) instanceof MenuPagesFragment);
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        WebView web = home.menuPagesFragment.fragmentToSelect.webView;
        // Two history entries let the home WebView go back, so the next back press calls goBack
        // once and the activity stays open.
        shadowOf(web).pushEntryToHistory(SITE + "home");
        shadowOf(web).pushEntryToHistory(SITE + "news");
        home.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(home.isFinishing());

        // After that step back in the page, the next back press finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Checks the right drawer's entry count, and that the toolbar's right-menu action is visible
     * exactly when there is at least one entry.
     */
    private static void assertRightMenu(HomeActivity home, int entries) {
        idleFor(100);
        RecyclerView right = home.findViewById(R.id.right_drawer);
        assertEquals(entries, right.getAdapter().getItemCount());
        assertEquals(entries > 0, home.getMenu().findItem(R.id.action_right_menu).isVisible());
    }

    @Test
    public void topTabPagesShowTheirRightMenuWhoseEntriesOpenMenuActivity() {
        HomeActivity home = startHome();
        MenuPagesFragment pages = home.menuPagesFragment;
        TabLayout tabs = pages.requireView().findViewById(R.id.menu_pages_tabs);
        // Six top menus give six tabs; the first, Home, has no right menu.
        assertEquals(6, tabs.getTabCount());
        assertEquals(SITE + "home", lastUrl(pages.fragmentToSelect.webView));
        assertRightMenu(home, 0);

        tabs.getTabAt(2).select();
        idleFor(100);
        assertEquals(SITE + "sport", lastUrl(pages.fragmentToSelect.webView));
        assertRightMenu(home, 3);
        // A link in the Sport page to another top page's URL selects that page's tab (tab 1 for
        // news) instead of loading inside the current WebView.
        shadowOf(pages.fragmentToSelect.webView).getWebViewClient()
                .shouldOverrideUrlLoading(pages.fragmentToSelect.webView, SITE + "news");
        assertEquals(1, tabs.getSelectedTabPosition());
        // Sport is reselected so its three right-menu entries are back in the drawer before the
        // drawer is opened.
        tabs.getTabAt(2).select();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_right_menu));
        slide(home);
        RecyclerView right = home.findViewById(R.id.right_drawer);
        // Entry 1 of Sport's right menu opens MenuActivity with that entry's title and URL.
        right.findViewHolderForAdapterPosition(1).itemView.performClick();
        MenuActivity basketball = startNext(MenuActivity.class);
        assertEquals("Basketball", basketball.getSupportActionBar().getTitle());
        MenuPageFragment page = (MenuPageFragment) basketball.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        assertEquals(SITE + "sport/basketball", lastUrl(page.webView));

        tabs.getTabAt(3).select();
        assertRightMenu(home, 0);
    }

    @Test
    public void bottomBarPutsEntriesPastFourOnMorePage() {
        // Starting and finishing one HomeActivity first lets has_bottom be set on the loaded
        // settings before the activity under test is built.
        startHome().finish();
        App.INSTANCE.settings.options.has_bottom = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleFor(100);
        MenuPagesWithBottom pages = home.menuPagesWithBottom;
        BottomNavigationView bar = pages.requireView().findViewById(R.id.bottom_navigation);
        // With six top menus, the bar holds the first four plus a fifth "More" item, and the other
        // two are listed on the More page.
        assertEquals(5, bar.getMenu().size());
        assertEquals("More", bar.getMenu().getItem(4).getTitle().toString());
        assertEquals(SITE + "home", lastUrl(pages.currentFrag.webView));
        shadowOf(pages.currentFrag.webView).pushEntryToHistory(SITE + "home");
        shadowOf(pages.currentFrag.webView).pushEntryToHistory(SITE + "news");
        // As with the tabs, back first steps back in the current page's WebView history.
        home.onBackPressed();
        assertEquals(1, shadowOf(pages.currentFrag.webView).getGoBackInvocations());

        bar.findViewById(2).performClick();
        idleFor(100);
        assertEquals(SITE + "sport", lastUrl(pages.currentFrag.webView));
        assertRightMenu(home, 3);
        bar.findViewById(3).performClick();
        idleFor(100);
        assertEquals(SITE + "culture", lastUrl(pages.currentFrag.webView));
        assertRightMenu(home, 0);

        bar.findViewById(4).performClick();
        idleFor(100);
        RecyclerView more = pages.requireView().findViewById(R.id.more_recycler);
        // More lists the two top menus past the fourth; row 1 is the sixth, Tech.
        assertEquals(2, more.getAdapter().getItemCount());
        more.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Tech", startNext(MenuActivity.class).getSupportActionBar().getTitle());

        // The entries handed on as a plain Object[] are split the same way.
        Language english = App.INSTANCE.settings.getSelectedLanguage();
        MenuPagesWithBottom plain = MenuPagesWithBottom.getInstance(english.topMenus);
        plain.getArguments().putSerializable("menus", Arrays.copyOf(english.topMenus, english.topMenus.length, Object[].class));
        home.showFrag(plain, "plain");
        idleFor(100);
        ((ViewPager2) plain.requireView().findViewById(R.id.page_container)).setCurrentItem(5);
        // Page 5, just selected, is the sixth top menu and lies past the four bar entries, so the
        // More item is checked for it.
        idleFor(100);
        bar = plain.requireView().findViewById(R.id.bottom_navigation);
        assertTrue(bar.getMenu().getItem(4).isChecked());
        assertEquals("More", bar.getMenu().getItem(4).getTitle().toString());

        // english is the language object held by the settings, so cutting it to five top menus
        // changes what the next HomeActivity reads. Five entries fit on the bar, which leaves no
        // More item and puts Business in fifth place.
        english.topMenus = Arrays.copyOf(english.topMenus, 5);
        bar = Robolectric.buildActivity(HomeActivity.class).setup().get().menuPagesWithBottom.requireView()
                .findViewById(R.id.bottom_navigation);
        assertEquals(5, bar.getMenu().size());
        assertEquals("Business", bar.getMenu().getItem(4).getTitle().toString());
    }

    @Test
    public void danBottomAndTopPagesWithTopTabsSubTabsFabWeatherAndMore() {
        startHome().finish();
        // The "dan" flavor with has_bottom set shows menuPagesWithBottomAndTop instead of the
        // plain bottom-bar pages.
        App.flavor = "dan";
        App.INSTANCE.settings.options.has_bottom = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleFor(100);
        View root = home.menuPagesWithBottomAndTop.requireView();
        TabLayout tabs = root.findViewById(R.id.tabs);
        TabLayout subTabs = root.findViewById(R.id.sub_menu_tabs);
        View topBar = root.findViewById(R.id.home_pages_with_bottom_and_top_appbar);
        ViewPager pager = root.findViewById(R.id.home_pages_with_bottom_and_top_page_container);
        BottomNavigationView bar = root.findViewById(R.id.home_pages_with_bottom_and_top_bottom_navigation_view);
        assertEquals("More", bar.getMenu().getItem(4).getTitle().toString());
        // Opens on the middle entry (Sport): its right menu as top tabs, Football's sub-menu as sub-tabs.
        assertEquals(3, tabs.getTabCount());
        // Football, the first top tab, has a sub-menu, so its sub-tabs are visible and its first
        // sub-entry, league, is loaded.
        assertEquals(View.VISIBLE, subTabs.getVisibility());
        assertEquals("Cup", subTabs.getTabAt(1).getText().toString());
        assertEquals(SITE + "sport/football/league", subPageUrl(home));
        subTabs.getTabAt(1).select();
        assertEquals(SITE + "sport/football/cup", subPageUrl(home));
        // Tab 1, Basketball, has no sub-menu, so the sub-tabs hide and the pager shows in their
        // place.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, subTabs.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());

        tabs.getTabAt(0).select();
        // Football's sub-page stands in place of the pager; the Home entry must replace it.
        bar.findViewById(0).performClick();
        // The Home entry hides the top app bar and shows the pager, whose page 0 loads the home
        // URL.
        idleFor(100);
        assertEquals(View.GONE, topBar.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        MenuPageFragment homePage = (MenuPageFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals(SITE + "home", lastUrl(homePage.webView));
        // The floating action button brings the top bar back, and the pager then holds Sport's
        // right-menu pages, with Basketball as page 1.
        root.findViewById(R.id.floating_action_button_home).performClick();
        idleFor(100);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        assertEquals("Basketball", pager.getAdapter().getPageTitle(1).toString());

        assertTrue(home.getMenu().findItem(R.id.action_right_weather).isVisible());
        assertFalse(home.getMenu().findItem(R.id.action_right_search).isVisible());
        // The weather WebView is the third child of the pager's parent. The weather action toggles
        // it between visible, loading weather_url, and gone.
        WebView weather = (WebView) ((ViewGroup) pager.getParent()).getChildAt(2);
        home.getMenu().performIdentifierAction(R.id.action_right_weather, 0);
        assertEquals(View.VISIBLE, weather.getVisibility());
        assertEquals(home.getString(R.string.weather_url), lastUrl(weather));
        home.getMenu().performIdentifierAction(R.id.action_right_weather, 0);
        assertEquals(View.GONE, weather.getVisibility());

        bar.findViewById(4).performClick();
        idleFor(100);
        RecyclerView more = root.findViewById(R.id.more_recycler);
        // Row 0 of the More page is the fifth top menu, Business.
        more.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Business", startNext(MenuActivity.class).getSupportActionBar().getTitle());

        // A middle entry without a right menu: one page, which the FAB shows again.
        App.INSTANCE.settings.getSelectedLanguage().topMenus[2].rightMenu = new MenuItem[0];
        // A new activity is built so it reads the emptied right menu; with no top tabs, the FAB
        // shows the Sport page itself as currentFrag.
        HomeActivity single = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleFor(100);
        single.menuPagesWithBottomAndTop.requireView().findViewById(R.id.floating_action_button_home).performClick();
        idleFor(100);
        assertEquals(SITE + "sport", lastUrl(single.menuPagesWithBottomAndTop.currentFrag.webView));
    }

    private static String subPageUrl(HomeActivity home) {
        idleFor(100);
        // Sub-menu pages sit in fragment_container rather than container, and idling first lets
        // the sub-tab change commit.
        return lastUrl(((MenuPageFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).webView);
    }
}
