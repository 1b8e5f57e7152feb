/*
 * Builds a home screen from menu items. It has a bottom navigation bar, a top tab strip tied to a
 * pager holding the pages of the chosen bottom item, an optional third-level submenu tab strip
 * whose choice fills fragment_container, a FAB that reloads the middle item, and a WebView for
 * zodiac and weather pages. getInstance stores the items in the arguments, and onCreate splits
 * them into the bottom items and a "more" list. onViewCreated then wires the views and builds the
 * bottom bar and the middle item's pages, in that order. Each bottom choice swaps the pager
 * adapter and calls pageChangeListener.onPageSelected(0) by hand, so currentFrag and the submenu
 * state match the new pages. The static isWeatherShown and isZodiacShown flags are shared with the
 * FAB and bottom-bar handlers.
 */
package io.valralor.android.controllers.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.BaseFragment;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.MoreFragment;
import io.valralor.android.request.model.MenuItem;
import io.valralor.android.ui.CustomViewPager;
import io.valralor.android.ui.MWWebView;
import io.valralor.android.utils.JSInterfaceBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;

public class MenuPagesWithBottomAndTop extends BaseFragment {
    /**
     * Adapter for the multi-page case; the submenu listener and onPageSelected read its submenu
     * maps, so it must be set before a submenu tab can be chosen.
     */
    PagerAdapter viewPagerAdapter;
    TabLayout tabLayoutTop;
    /**
     * After onCreate, menuItems holds at most five entries; menuItemsMore is only set when there
     * were more than five.
     */
    MenuItem[] menuItems, menuItemsMore;
    TabLayout subMenuTop;
    CustomViewPager viewPager;
    AppBarLayout topMenu;
    View rootView;
    private BottomAppBar bottomAppBar;
    BottomNavigationView bottomNavigationView;
    private FloatingActionButton fab;
    private MWWebView rightIconsWebView;
    private PagerAdapterWithOneItem viewPagerAdapterWithOneItem;
    /**
     * True when the items were split, which adds a "More" entry with id 4 to the bottom bar.
     */
    boolean hasMore = false;
    FrameLayout fragmentContainer;
    /**
     * Page that backIfCan asks to go back; set by onPageSelected and by the submenu listener.
     */
    public MenuPageFragment currentFrag;
    View progressBar;
    /**
     * Static, so every instance sees the same web panel state; show and hide methods keep at most
     * one of the two flags true.
     */
    public static boolean isWeatherShown = false;
    public static boolean isZodiacShown = false;
    private ViewPager.OnPageChangeListener pageChangeListener;



    private static final String TAG = "MenuPagesWithBottomAndTop";

    /**
     * The array is passed as a Serializable under "menus", which onCreate reads back.
     */
    public static MenuPagesWithBottomAndTop getInstance(MenuItem[] menuItems) {
        MenuPagesWithBottomAndTop fragment = new MenuPagesWithBottomAndTop();
        Bundle args = new Bundle();
        args.putSerializable("menus", menuItems);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is set on the context before inflating, so the inflated layout resolves the
        // Material theme attributes these configurations need.
        if (getResources().getBoolean(R.bool.has_fab_home_button) || App.isGhana() || App.isBoom93() || App.isTripFoumi()) {
            requireContext().setTheme(R.style.BaseAppMaterialTheme);
        }
        return inflater.inflate(R.layout.home_pages_with_bottom_and_top, container, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        setHasOptionsMenu(true);
        // Requires the arguments written by getInstance.
        Serializable serializable = getArguments().getSerializable("menus");
        if (serializable instanceof MenuItem[]) {
            menuItems = (MenuItem[]) serializable;
        } else if (serializable instanceof Object[]) {
            // A plain Object[] is filtered to its MenuItem entries.
            List<MenuItem> menuItemArrayList = new ArrayList<>();
            for (Object o : (Object[]) serializable) {
                if (o instanceof MenuItem) {
                    menuItemArrayList.add((MenuItem) o);
                }
            }
            menuItems = menuItemArrayList.toArray(new MenuItem[0]);
        }
        // Example: seven items leave items 0 to 3 in menuItems and items 4 to 6 in menuItemsMore;
        // exactly five items are kept as they are, with no More entry.
        if (menuItems.length > 5) {
            hasMore = true;
            ArrayList<MenuItem> listItems = new ArrayList<>(Arrays.asList(menuItems).subList(0, 4));
            ArrayList<MenuItem> listItems2 = new ArrayList<>(Arrays.asList(menuItems).subList(4, menuItems.length));
            menuItemsMore = listItems2.toArray(new MenuItem[0]);
            // keep the first four items in the bottom bar, the rest go under "more"
            menuItems = listItems.toArray(new MenuItem[0]);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // initElements must run first: setupBottom uses bottomNavigationView and fab, and
        // setupTopWithFab uses viewPager and pageChangeListener, all assigned there.
        initElements();

        setupBottom();

        setupTopWithFab();
        // Index 2 is the middle slot under the FAB; unchecking it stops that slot looking selected
        // while the FAB drives it.
        if (getResources().getBoolean(R.bool.has_fab_home_button)) {
            bottomNavigationView.getMenu().getItem(2).setCheckable(false).setChecked(false);
        }
        if (App.isGhana()) {
            bottomNavigationView.getMenu().getItem(2).setCheckable(true).setChecked(true);

        }
        if (getResources().getBoolean(R.bool.show_tutorials) && App.isDan()) {
            setupTutorial();
        }
        if (App.isBoom93() || App.isTripFoumi()) {
            // Selecting id 0 goes through bottomNavigationItemSelected, which replaces the middle
            // item's pages with item 0's.
            bottomNavigationView.setSelectedItemId(0);
        }
    }


    void initElements() {
        progressBar = rootView.findViewById(R.id.home_pages_with_bottom_and_top_progressBar);
        rightIconsWebView = rootView.findViewById(R.id.webView);
        // Pages loaded in this WebView can call the JS interface under the name "WAI"; the
        // anonymous subclass adds no members.
        rightIconsWebView.addJavascriptInterface(new JSInterfaceBase(requireContext(), rightIconsWebView) {
        }, "WAI");
        // The spinner is shown while a page loads; when loading ends the pager is hidden so the
        // web content is what remains, and hideZodiac or hideWeather make it visible again.
        rightIconsWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
        });
        fab = rootView.findViewById(R.id.floating_action_button_home);
        if (App.isBoom93()) {
            fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow));
        }

        topMenu = rootView.findViewById(R.id.home_pages_with_bottom_and_top_appbar);
        tabLayoutTop = rootView.findViewById(R.id.tabs);
        subMenuTop = rootView.findViewById(R.id.sub_menu_tabs);
        // TabLayout selects the first tab added to an empty strip, so when onPageSelected rebuilds
        // the tabs, this listener also runs for position 0 and loads the first submenu page at
        // once.
        subMenuTop.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                // Submenus are keyed by the selected top tab. The chosen sub-item's page replaces
                // fragment_container while the pager is hidden, and is the page shown.
                List<MenuItem> subMenu = Arrays.asList(viewPagerAdapter.subMenuItems.get(tabLayoutTop.getSelectedTabPosition()));
                MenuItem selectedMenuItem = subMenu.get(subMenuTop.getSelectedTabPosition());
                // Setting currentFrag here makes backIfCan act on the submenu page instead of the
                // pager page.
                getParentFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFrag = MenuPageFragment.getInstance(selectedMenuItem)).commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        fragmentContainer = rootView.findViewById(R.id.fragment_container);

        viewPager = rootView.findViewById(R.id.home_pages_with_bottom_and_top_page_container);

        viewPager.setPagingEnabled(false);
        // Two pages on each side of the current one stay alive, so switching top tabs nearby does
        // not recreate them.
        viewPager.setOffscreenPageLimit(2);

        // Kept in a field so the setup code and the bottom-bar handlers can call onPageSelected(0)
        // after each setAdapter.
        viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled: ");
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: ");
                // The page shown becomes currentFrag; the More page is not a MenuPageFragment.
                Fragment page = ((FragmentStatePagerAdapter) viewPager.getAdapter()).getItem(position);
                if (page instanceof MenuPageFragment) {
                    currentFrag = (MenuPageFragment) page;
                }

                // The submenu state follows the selected top tab, whose position matches the pager
                // page once setupWithViewPager has linked them. Also called for page 0 whenever a
                // new set of pages is shown, so a submenu page of the old set does not stay.
                if (viewPager.getAdapter() != viewPagerAdapter || !viewPagerAdapter.hasGotSubMenus(tabLayoutTop.getSelectedTabPosition())) {
                    subMenuTop.setVisibility(View.GONE);

                    viewPager.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.GONE);


                } else {
                    // When the flag is off and the tab has submenus, nothing changes: the strip,
                    // pager and container keep their previous visibility.
                    if (getResources().getBoolean(R.bool.has_got_3rd_level_sub_categories_top)) {
                        subMenuTop.setVisibility(View.VISIBLE);
                        // Clearing first keeps tabs from the previously selected top tab from
                        // piling up.
                        subMenuTop.removeAllTabs();
                        List<MenuItem> subMenu = viewPagerAdapter.getSubMenuItems(tabLayoutTop.getSelectedTabPosition());
                        for (MenuItem sub : subMenu) {
                            subMenuTop.addTab(subMenuTop.newTab().setText(sub.title));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged: ");
            }
        });
        bottomAppBar = rootView.findViewById(R.id.home_pages_with_bottom_and_top_bottom_app_bar);
        bottomNavigationView = rootView.findViewById(R.id.home_pages_with_bottom_and_top_bottom_navigation_view);
    }

    private void setupTutorial() {
        // The host activity must be a HomeActivity. The circle sits six sevenths across the
        // toolbar and halfway down; for a 1080 by 168 toolbar that is x = 1080 - 154 = 926, y =
        // 84, with radius 140.
        Toolbar toolbar = ((HomeActivity) requireActivity()).toolbar;
        FancyShowCaseView fancyShowCaseView = new FancyShowCaseView.Builder(requireActivity())
                .title(getString(R.string.tutorial_text_weather_and_zodiac))
                .focusCircleAtPosition(toolbar.getWidth() - (toolbar.getWidth() / 7), toolbar.getHeight() / 2, 140)
                .showOnce("com.downloadertut5")
                .titleSize(20, 2)
                .titleGravity(Gravity.CENTER)
                .build();
        fancyShowCaseView.show();
    }

    /**
     * Called before every page switch, so the current page steps back first when it reports it
     * can.
     */
    private void backIfCan() {
        if (currentFrag != null && currentFrag.canGoback()) {
            currentFrag.getBack();
        }

    }


    /**
     * The indicator colour comes from item 2's first right-menu entry. Each tab gets its custom
     * title view once, and tag 1 marks tabs already done so repeated calls skip them; any
     * exception is only logged.
     */
    private void setTabsLineColors() {
        if (tabLayoutTop == null) {
            return;
        }
        try {
            setTabIndicatorColor(2);
            for (int i = 0; i < tabLayoutTop.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayoutTop.getTabAt(i);
                if (tab != null && tab.getTag() == null) {
                    View view = viewPagerAdapter.getTabView(getContext(), i);
                    tab.setCustomView(view);
                    tab.setTag(1);
                }
            }
        } catch (Exception ex) {
            Log.e("MenuPagesFragment", ex.toString());
        }
    }

    /**
     * Shows the middle item (index 2), so at least three menu items are needed. Example: a
     * rightMenu of three entries gives three pages and a visible top bar; an empty one gives a
     * single page for item 2 and hides the top bar.
     */
    void setupTopWithFab() {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < menuItems[2].rightMenu.length; i++) {
            fragments.add(MenuPageFragment.getInstance(menuItems[2].rightMenu[i]));
        }
        if (fragments.size() > 0) {
            // Index 2 is passed so the adapter reads submenus for the same top-level item.
            viewPagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments, 2);
            viewPager.setAdapter(viewPagerAdapter);
            topMenu.setVisibility(View.VISIBLE);
        } else {
            viewPagerAdapterWithOneItem = new PagerAdapterWithOneItem(getChildFragmentManager(), MenuPageFragment.getInstance(menuItems[2]));
            viewPager.setAdapter(viewPagerAdapterWithOneItem);
            topMenu.setVisibility(View.GONE);
        }

        if (tabLayoutTop != null) {
            // Tabs are created from the adapter's page titles, so tab position i matches page i,
            // which onPageSelected and the submenu listener rely on.
            tabLayoutTop.setupWithViewPager(viewPager);
            try {
                // A colour string such as "#FF0000" tints the FAB. Color.parseColor throws on
                // unparsable text, which the catch below logs, leaving the FAB colour as it was.
                if (menuItems != null && menuItems.length != 0 && menuItems.length >= 2 && menuItems[2].color != null) {
                    int color = Color.parseColor(menuItems[2].color);
                    fab.setBackgroundTintList(ColorStateList.valueOf(color));
                    fab.setBackgroundColor(color);
                } else {
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_button_color)));
                    fab.setBackgroundColor(getResources().getColor(R.color.fab_button_color));
                }
            } catch (Exception ex) {
                Log.d("TAG", "Exception while configure tab " + ex.toString());
            }
            setTabsLineColors();

        }
        // Syncs currentFrag, the submenu strip and container visibility with page 0 of the new
        // adapter.
        pageChangeListener.onPageSelected(0);
    }

    /**
     * Each item gets id equal to its index i, so bottomNavigationItemSelected can switch on the id
     * and choseBottomMenuItem can index menuItems with it.
     */
    void setupBottom() {
        bottomNavigationView.setOnNavigationItemSelectedListener(this::bottomNavigationItemSelected);
        int i = 0;
        for (MenuItem item : menuItems) {
            if (i < 5) {

                if (item.icon != null) {
                    // Icons are looked up by drawable name at runtime; a name with no match gives
                    // id 0.
                    int iconId = requireActivity().getResources().getIdentifier(item.icon, "drawable", getActivity().getPackageName());
                    bottomNavigationView.getMenu().add(Menu.NONE, i, Menu.NONE, item.title).setIcon(iconId);
                } else {
                    bottomNavigationView.getMenu().add(Menu.NONE, i, Menu.NONE, item.title).setIcon(R.drawable.ic_home);
                }
                Log.e("TAG", "Menu Added " + bottomNavigationView.getMenu().size());
                if (getResources().getBoolean(R.bool.has_fab_home_button)) {
                    if (i == 2) {
                        // the middle item sits under the FAB, so it gets no title
                        bottomNavigationView.getMenu().getItem(2).setTitle("");
                    }

                }
                if (!App.isBoom93()) {

                    // The listener is set on every pass of the loop; each assignment replaces the
                    // previous one, and all are the same.
                    fab.setOnClickListener(view -> {

                        if (App.isDan()) {
                            ((HomeActivity) requireActivity()).showDanIcons();
                            if(isWeatherShown){
                                hideWeather();
                            }
                            if(isZodiacShown){
                                hideZodiac();
                            }
                        }
                        // Same rebuild as setupTopWithFab, so the FAB returns the pager to the
                        // middle item's pages, after closing the Dan web panels and letting the
                        // current page step back.
                        backIfCan();
                        List<Fragment> fragments = new ArrayList<>();
                        for (int j = 0; j < menuItems[2].rightMenu.length; j++) {
                            fragments.add(MenuPageFragment.getInstance(menuItems[2].rightMenu[j]));
                        }
                        if (fragments.size() > 0) {
                            viewPagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments, 2);
                            viewPager.setAdapter(viewPagerAdapter);
                            topMenu.setVisibility(View.VISIBLE);
                        } else {
                            viewPagerAdapterWithOneItem = new PagerAdapterWithOneItem(getChildFragmentManager(), MenuPageFragment.getInstance(menuItems[2]));
                            viewPager.setAdapter(viewPagerAdapterWithOneItem);
                            topMenu.setVisibility(View.GONE);
                        }
                        pageChangeListener.onPageSelected(0);

                        // The middle slot stays unchecked because the FAB stands in for it.
                        bottomNavigationView.getMenu().getItem(2).setCheckable(false).setChecked(false);
                    });
                }
            }
            i++;
        }
        // Here i equals the number of items added, which is 4 whenever hasMore is true, matching
        // the position == 4 check in choseBottomMenuItem.
        if (hasMore) {
            bottomNavigationView.getMenu().add(Menu.NONE, i, Menu.NONE, requireContext().getString(R.string.more)).setIcon(getContext().getResources().getDrawable(R.drawable.ic_more));
        }
    }


    /**
     * Three cases: position 4 with hasMore shows MoreFragment with the leftover items; an item
     * with no rightMenu entries gets a single page and no top bar; otherwise each rightMenu entry
     * becomes a page under visible top tabs.
     */
    private void choseBottomMenuItem(int position) {
        if (position == 4 && hasMore) {
            topMenu.setVisibility(View.GONE);
            MoreFragment moreFragment = MoreFragment.getInstance(menuItemsMore);
            viewPagerAdapterWithOneItem = new PagerAdapterWithOneItem(getChildFragmentManager(), moreFragment);
            viewPager.setAdapter(viewPagerAdapterWithOneItem);
        } else if (menuItems[position].rightMenu.length == 0) {
            topMenu.setVisibility(View.GONE);
            MenuPageFragment menuPageFragment = MenuPageFragment.getInstance(menuItems[position]);
            viewPagerAdapterWithOneItem = new PagerAdapterWithOneItem(getChildFragmentManager(), menuPageFragment);
            viewPager.setAdapter(viewPagerAdapterWithOneItem);
        } else {
            List<Fragment> fragments = new ArrayList<>();
            for (int j = 0; j < menuItems[position].rightMenu.length; j++) {
                fragments.add(MenuPageFragment.getInstance(menuItems[position].rightMenu[j]));
            }

            // Passing position makes the adapter read submenus and titles for this bottom item.
            viewPagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments, position);
            viewPager.setAdapter(viewPagerAdapter);
            topMenu.setVisibility(View.VISIBLE);
        }
        // Called by hand so currentFrag and the submenu state follow the new adapter's first page.
        pageChangeListener.onPageSelected(0);
    }

    /**
     * The WebView is shown before loading; onPageFinished later hides the pager.
     */
    private void loadUrlIntoWebView(String urlPath) {
        rightIconsWebView.setVisibility(View.VISIBLE);
        rightIconsWebView.loadUrl(urlPath);
    }

    /**
     * Loading one panel clears the other panel's flag, since both share the same WebView.
     */
    public void showZodiac() {
        loadUrlIntoWebView(getResources().getString(R.string.zodiac_url));
        isZodiacShown = true;
        isWeatherShown =false;
    }

    /**
     * Restores the pager that onPageFinished hid, and clears both flags.
     */
    public void hideZodiac() {
        rightIconsWebView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        isZodiacShown = false;
        isWeatherShown = false;
    }

    public void showWeather() {
        // The spinner is shown right away; onPageStarted also shows it once loading begins.
        progressBar.setVisibility(View.VISIBLE);
        loadUrlIntoWebView(getResources().getString(R.string.weather_url));
        isWeatherShown = true;
        isZodiacShown = false;

    }

    public void hideWeather() {
        rightIconsWebView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        isWeatherShown = false;
        isZodiacShown = false;


    }

    /**
     * Returning false tells BottomNavigationView not to mark the item itself, which is why each
     * case checks its item by hand.
     */
    boolean bottomNavigationItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                backIfCan();
                choseBottomMenuItem(item.getItemId());
                if(App.isDan())
                {
                    ((HomeActivity)requireActivity()).showDanIcons();
                }
                // Item 0 is made checkable again before checking, as is done for item 2 elsewhere;
                // the other cases only call setChecked.
                bottomNavigationView.getMenu().getItem(0).setCheckable(true);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                break;
            case 1:
                backIfCan();
                choseBottomMenuItem(item.getItemId());
                if(App.isDan())
                {
                    ((HomeActivity)requireActivity()).showDanIcons();
                }
                bottomNavigationView.getMenu().getItem(1).setChecked(true);
                break;
            case 2:
                // With the FAB home button the middle slot does nothing here; the FAB handles it,
                // and the early return also skips closing the web panels below.
                if (getResources().getBoolean(R.bool.has_fab_home_button)) {
                    return false;

                }
                backIfCan();
                choseBottomMenuItem(item.getItemId());

                bottomNavigationView.getMenu().getItem(2).setChecked(true);

                break;
            case 3:
                backIfCan();
                choseBottomMenuItem(item.getItemId());
                if(App.isDan())
                {
                    ((HomeActivity)requireActivity()).showDanIcons();
                }
                bottomNavigationView.getMenu().getItem(3).setChecked(true);

                break;
            // Id 4 is the More entry when hasMore is true; otherwise it is the fifth menu item.
            case 4:
                backIfCan();
                choseBottomMenuItem(item.getItemId());
                if(App.isDan())
                {
                    ((HomeActivity)requireActivity()).showDanIcons();
                }

                bottomNavigationView.getMenu().getItem(4).setChecked(true);

                break;
            default:
                break;

        }
        // For Dan, any open web panel is closed after switching so the new pages are visible.
        if(App.isDan()){
            if(isWeatherShown)
                hideWeather();
            if(isZodiacShown)
                hideZodiac();
        }

        return false;
    }

    /**
     * Any missing rightMenu entry or bad colour string throws inside the try and is only logged,
     * leaving the indicator colour unchanged.
     */
    private void setTabIndicatorColor(int poistion) {
        try {
            String color = menuItems[poistion].rightMenu[0].line_color;
            if (tabLayoutTop != null && !TextUtils.isEmpty(color)) {
                tabLayoutTop.setSelectedTabIndicatorColor(Color.parseColor(color));
            }

        } catch (Exception ex) {
            Log.e("TAG", "Exception setTabIndicatorColor " + ex.toString());
        }
    }

    /**
     * Holds exactly one page and returns the same fragment instance for it.
     */
    static class PagerAdapterWithOneItem extends FragmentStatePagerAdapter {
        Fragment fragment;

        public PagerAdapterWithOneItem(FragmentManager fragmentManager, Fragment fragment) {
            super(fragmentManager);
            this.fragment = fragment;

        }

        @Override
        public Fragment getItem(int position) {
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }


    /**
     * An inner class so getPageTitle can read the outer menuItems. Page fragments come from the
     * caller, while submenu data is read from the selected language's topMenus at menuItemIndex.
     * Page i is paired with rightMenu[i] of that language menu.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to its submenu items; only pages that have submenus get an entry.
         */
        final SparseArray<MenuItem[]> subMenuItems = new SparseArray<>();

        /**
         * Maps a page position to its fragment, filled once in the constructor in list order.
         */
        final SparseArray<Fragment> pageReferenceMap = new SparseArray<>();

        /**
         * Holds a fragment for each submenu item of each page; hasGotSubMenus uses it to decide
         * whether a page has submenus.
         */
        private final SparseArray<MenuPageFragment[]> subMenuFragments = new SparseArray<>();

        private final int menuItemIndex;

        public PagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, int menuItemIndex) {
            super(fragmentManager);
            for (int i = 0; i < fragments.size(); i++) {
                pageReferenceMap.put(i, fragments.get(i));
                MenuItem selectedLanguageMenu = App.INSTANCE.settings.getSelectedLanguage().topMenus[menuItemIndex];
                // Example: if page 1 has three submenu entries, both maps get key 1 with three
                // elements; pages without entries are left out, so hasGotSubMenus returns false
                // for them.
                if (selectedLanguageMenu.rightMenu != null && selectedLanguageMenu.rightMenu.length != 0 && selectedLanguageMenu.rightMenu[i].subMenu != null && selectedLanguageMenu.rightMenu[i].subMenu.length > 0) {
                    /// handle sub menu here
                    MenuItem[] menuTabs = new MenuItem[selectedLanguageMenu.rightMenu[i].subMenu.length];
                    MenuPageFragment[] subPageReferenceMap = new MenuPageFragment[selectedLanguageMenu.rightMenu[i].subMenu.length];
                    for (int j = 0; j < selectedLanguageMenu.rightMenu[i].subMenu.length; j++) {
                        subPageReferenceMap[j] = MenuPageFragment.getInstance(selectedLanguageMenu.rightMenu[i].subMenu[j]);
                        menuTabs[j] = selectedLanguageMenu.rightMenu[i].subMenu[j];
                    }
                    subMenuFragments.put(i, subPageReferenceMap);
                    subMenuItems.put(i, menuTabs);
                }
            }
            this.menuItemIndex = menuItemIndex;
        }

        @Override
        public MenuPageFragment getItem(int postion) {
            // An unknown position falls back to page 0.
            if (pageReferenceMap.get(postion) != null) {
                return (MenuPageFragment) pageReferenceMap.get(postion);
            }
            return (MenuPageFragment) pageReferenceMap.get(0);
        }

        @Override
        public int getCount() {
            // Equal to the number of fragments passed in, since keys 0 to n-1 are all filled.
            return pageReferenceMap.size();
        }

        public boolean hasGotSubMenus(int pos) {
            return subMenuFragments.get(pos) != null && subMenuFragments.get(pos).length > 0;
        }

        public List<MenuPageFragment> getSubMenuFragments(int pos) {
            List<MenuPageFragment> subMenus = new ArrayList<>(subMenuFragments.size());
            // Requires hasGotSubMenus(pos) to be true, because get returns null for positions with
            // no entry; the capacity argument is only a sizing hint.
            for (int j = 0; j < subMenuFragments.get(pos).length; j++) {
                subMenus.add(j, subMenuFragments.get(pos)[j]);
            }
            return subMenus;
        }

        public List<MenuItem> getSubMenuItems(int pos) {
            List<MenuItem> subMenus = new ArrayList<>(subMenuItems.size());
            // Same precondition as getSubMenuFragments: pos must have an entry in subMenuItems.
            for (int j = 0; j < subMenuItems.get(pos).length; j++) {
                subMenus.add(j, subMenuItems.get(pos)[j]);
            }
            return subMenus;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from this fragment's menuItems, while submenus come from the language
            // settings.
            return MenuPagesWithBottomAndTop.this.menuItems[menuItemIndex].rightMenu[position].title;
        }


        View getTabView(Context context, int position) {
            // Inflated with no parent, so the layout's root layout parameters are not applied; the
            // TabLayout sizes the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.tab_title, null);
            TextView btn = view.findViewById(R.id.tab_title_text);
            btn.setText(getPageTitle(position));
            return view;
        }
    }


}
