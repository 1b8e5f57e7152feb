/*
 * The app's main screen: a custom drawer and a toolbar around one container (R.id.container) whose
 * fragment is swapped as the user navigates. A left drawer pick goes through
 * onDrawerLeftItemSelected, which records the item, sets the toolbar and scroll behaviour, and
 * shows the fragment for the item's MenuType. Toolbar item visibility lives in boolean flags that
 * onPrepareOptionsMenu reads; the public show/hide methods change the flags and call
 * invalidateOptionsMenu. QR results reach ResultFragment from the scan button, the scanner
 * activity's result or a deep link. The cart request and the back key both work through whichever
 * home pages fragment the last home selection stored.
 */
package io.valralor.android.controllers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.menu.MenuActivity;
import io.valralor.android.controllers.menu.MenuPagesFragment;
import io.valralor.android.controllers.menu.MenuPagesWithBottom;
import io.valralor.android.controllers.menu.MenuPagesWithBottomAndTop;
import io.valralor.android.controllers.saved.MyCategoriesFragment;
import io.valralor.android.controllers.saved.SavedArticlesFragment;
import io.valralor.android.controllers.saved.SavedIssuesFragment;
import io.valralor.android.notifications.NotificationTopicSubscriber;
import io.valralor.android.notifications.NotificationsAdapter;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.CartResponse;
import io.valralor.android.request.model.Language;
import io.valralor.android.request.model.MenuItem;
import io.valralor.android.request.model.MenuType;
import io.valralor.android.ui.DrawerLayout;
import io.valralor.android.utils.Constants;
import io.valralor.android.utils.CustomScrollingViewBehavior;
import io.valralor.android.utils.FirebaseAnalytics;
import io.valralor.android.utils.IntentUtil;
import io.valralor.android.utils.LanguageManager;
import io.valralor.android.utils.UserAuth;

import java.lang.reflect.Constructor;
import java.util.Objects;

public class HomeActivity extends BaseActivity implements DrawerLayout.DrawerItemSelectedListener, View.OnClickListener {
    private static final String TAG = "HomeActivity";
    private DrawerLayout drawerLayout;
    /**
     * Last item picked from the left drawer; onResume highlights it again and
     * setupMenuTitleForScan also sets it.
     */
    private MenuItem selectedItem;
    /**
     * Only the variant built by the last home selection is assigned here. The other two keep an
     * older instance or stay null, and the cart and back code pick among them by has_bottom and
     * null checks.
     */
    public MenuPagesFragment menuPagesFragment;
    public MenuPagesWithBottom menuPagesWithBottom;
    public MenuPagesWithBottomAndTop menuPagesWithBottomAndTop;

    /**
     * Flags read only by onPrepareOptionsMenu, where each is combined with a resource or settings
     * switch, so they take effect only on the next invalidateOptionsMenu.
     */
    private boolean showMoreAction = false;
    private boolean showActionRightSearch = true;
    private boolean showCart = true;
    private boolean showDropdown = false;

    /**
     * Set in onCreateOptionsMenu. showDanIcons, hideDanIcons and setListenersForDanIcons
     * dereference it, so they need the options menu to exist first.
     */
    private Menu menu;
    public boolean isCartWebViewShown = false;
    private View rootView;
    public FloatingActionButton fab_scan;
    /**
     * Request code that ties the scanner activity's result back to onActivityResult.
     */
    private static final int QRCODE = 901;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        Log.d(TAG, "onCreate");

        // The decor view's root is used below as the anchor for the offline snackbar.
        rootView = getWindow().getDecorView().getRootView();

        drawerLayout = findViewById(R.id.drawer_layout);
        // The listener is registered before anything can trigger a selection, so the drawer's
        // initial pick reaches onDrawerLeftItemSelected.
        drawerLayout.setDrawerItemSelectedListener(this);
        fab_scan = findViewById(R.id.fab_scan);
        // A web page's login link opens the user page once the drawer has selected home.
        if (getIntent().getBooleanExtra(Constants.LOGIN_LINK_FROM_ARTICLE, false)) {
            drawerLayout.post(() -> drawerLayout.leftSelect(MenuType.user));
        }


        // Both news topics are subscribed only while notifications are enabled; the disabled case
        // changes no subscriptions here.
        if (NotificationsAdapter.getInstance(getApplicationContext()).checkStatus() == NotificationsAdapter.STATUS_ENABLED) {
            NotificationTopicSubscriber.subscribeToNews();
            NotificationTopicSubscriber.subscribeToBreakingNews();
        }

        // The offline flag stays on until this line reads it; the retry action restarts from
        // SplashActivity.
        if (PreferenceManager.getDefaultSharedPreferences(App.INSTANCE).getBoolean(Constants.PREF_KEY_OFFLINE_MODE, false)) {

            Snackbar snackbar = Snackbar.make(rootView, getString(R.string.error_network_connection), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry), view1 -> startActivity(new Intent(HomeActivity.this, SplashActivity.class)));

            FrameLayout view = (FrameLayout) snackbar.getView();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getChildAt(0).getLayoutParams();
            // Adds 100 pixels to the bottom margin of the snackbar's content, since setMargins
            // takes pixels; a margin of 16 becomes 116.
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin + 100);

            view.getChildAt(0).setLayoutParams(params);

            snackbar.show();
        }
        // The flag is cleared on every create, so the offline snackbar shows at most once per time
        // the flag was set.
        PreferenceManager.getDefaultSharedPreferences(App.INSTANCE).edit().putBoolean(Constants.PREF_KEY_OFFLINE_MODE, false).apply();

        try {
            // The scan button and deep links are handled only when App.isMapApp() is true. Any
            // exception while setting them up is logged, and the activity carries on without them.
            if (App.isMapApp()) {
                fab_scan.setVisibility(View.VISIBLE);
                fab_scan.setOnClickListener(this::onClick);
                if (getIntent() != null) {
                    if (getIntent().getAction() != null) {
                        setupDeepLinkMenu(getIntent());
                    }
                }
            }
        } catch (Exception exception) {
            Log.e("TAG", "Exception at handle browsableIntent " + exception.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-highlights the stored item on return, because the drawer's highlight may not match
        // after another screen was shown.
        if (selectedItem != null)
            drawerLayout.selectedLeftItem(selectedItem);
    }

    @Override
    public void onDrawerLeftItemSelected(MenuItem item, int index) {
        // Position 0 is home. Any other position clears the cart flags; for home, the home case
        // below turns the cart back on through showCartIcon.
        if (index != 0) {
            isCartWebViewShown = false;
            showCart = false;
        }
        selectedItem = item;
        drawerLayout.selectedLeftItem(item);
        // Toolbar and scroll behaviour are set before the fragment swap, so both match the page
        // about to appear.
        updateToolbar(index, item.title);
        setupBehavior();

        if (item.type != null) {
            switch (item.type) {
                case home:
                    if (getResources().getBoolean(R.bool.show_cart))
                        showCartIcon();

                    // Without a bottom bar the tabbed MenuPagesFragment is used. With a bottom
                    // bar, four flavour checks pick the bottom-and-top variant and every other
                    // build gets the bottom-only one. Each variant is stored in its field so the
                    // cart and back handling can reach its current page.
                    if (!App.INSTANCE.settings.options.has_bottom)
                        showFrag(menuPagesFragment = MenuPagesFragment.getInstance(App.INSTANCE.settings.getSelectedLanguage().topMenus), item.title);
                    else {
                        if (App.isDan() || App.isGhana() || App.isBoom93() || App.isTripFoumi()
                        )
                            showFrag(menuPagesWithBottomAndTop = MenuPagesWithBottomAndTop.
                                    getInstance(App.INSTANCE.settings.getSelectedLanguage().topMenus), item.title);
                        else
                            showFrag(menuPagesWithBottom = MenuPagesWithBottom.
                                    getInstance(App.INSTANCE.settings.getSelectedLanguage().topMenus), item.title);
                    }
                    break;
                case my_categories:
                    showFrag(new MyCategoriesFragment(), item.title);

                    break;
                case my_content:
                    showFrag(new SavedArticlesFragment(), item.title);
                    break;
                case my_issues:
                    showFrag(new SavedIssuesFragment(), item.title);
                    break;
                case settings:
                    showFrag(new SettingsFragment(), item.title);
                    break;
                case user:
                    showFrag(new UserFragment(), item.title);
                    break;
                case privacy:
                case about:
                case url:
                    // For one flavour, the item with id 34 opens in an external viewer through
                    // ACTION_VIEW; all other privacy, about and url items load inside
                    // BrowserFragment.
                    if ((App.isVecer()) && item.id == 34) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
                    } else {
                        showFrag(BrowserFragment.getInstance(item.url), item.title);
                    }
                    break;
                case podcasts:

                    // The player module is optional, so its fragments are loaded by reflection
                    try {
                        Class clazz = Class.forName("io.appworks.player.SavedPodcastListFragment");
                        // The first public constructor is called with no arguments. If the class
                        // is absent or that call fails, the exception is printed and the container
                        // keeps its current fragment.
                        Constructor constructor = clazz.getConstructors()[0];
                        showFrag((Fragment) constructor.newInstance(), item.title);
                    } catch (Exception es) {
                        es.printStackTrace();
                    }
                    break;
                case podcast_history:

                    try {
                        Class clazz = Class.forName("io.appworks.player.HistoryPodcastListFragment");
                        Constructor constructor = clazz.getConstructors()[0];
                        showFrag((Fragment) constructor.newInstance(), item.title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;


                case qr_scanner:
                    // The scanner's outcome comes back through onActivityResult with this request
                    // code.
                    startActivityForResult(new Intent(this, QrCodeScanner.class), QRCODE);
                    break;
            }
        }
        // Analytics is skipped for items with a null or empty title.
        if (!TextUtils.isEmpty(item.title))
            FirebaseAnalytics.logHomePageCategory(this, item.title);
    }

    /**
     * Picks the container's scrolling behaviour. AppBarLayout's standard behaviour is used only
     * with no bottom bar and neither of the two flavour checks; every other case uses
     * CustomScrollingViewBehavior. A cast or lookup failure is logged and leaves the old behaviour
     * in place.
     */
    private void setupBehavior() {
        try {
            CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.container).getLayoutParams();
            if (!App.INSTANCE.settings.options.has_bottom) {
                if (!App.isVijesti() && !App.isRts()) {
                    coordinatorLayoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior(this, null));
                } else {
                    coordinatorLayoutParams.setBehavior(new CustomScrollingViewBehavior());
                }
            } else {
                coordinatorLayoutParams.setBehavior(new CustomScrollingViewBehavior());
            }
        } catch (Exception e) {
            Log.e("TAG", "Exception at setupBehaviour");
        }
    }

    /**
     * Home (index 0) follows the header_app_name and header_logo switches; when the logo is off,
     * the app name becomes the title. Other positions follow the side-menu switches and show the
     * item's own title. For example, index 2 titled "Settings" with header_logo_for_side_menu
     * false shows "Settings" and hides the logo.
     */
    private void updateToolbar(int index, String title) {
        if (index == 0) {
            getSupportActionBar().setDisplayShowTitleEnabled(getResources().getBoolean(R.bool.header_app_name));
            if (getResources().getBoolean(R.bool.header_logo)) {
                logo.setVisibility(View.VISIBLE);
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                logo.setVisibility(View.GONE);
            }
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(getResources().getBoolean(R.bool.header_title_for_side_menu));
            getSupportActionBar().setTitle(title);
            if (getResources().getBoolean(R.bool.header_logo_for_side_menu)) {
                logo.setVisibility(View.VISIBLE);
            } else {
                logo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDrawerRightItemSelected(MenuItem item) {
        MenuActivity.start(this, item);
    }

    public void showFrag(Fragment fragment, String title) {
        // The fragment's tag is the title. commitAllowingStateLoss lets the swap run after state
        // has been saved, as it can from the delayed deep-link handler or an activity result,
        // instead of throwing; the cost is that this change may not survive a state restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, title).commitAllowingStateLoss();
        FirebaseAnalytics.sendScreen(this, title);
    }

    @Override
    public boolean onOptionsItemSelected(final android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_right_search:
                BrowserActivity.start(this, IntentUtil.getSearchIntentUrl());
                return true;
            case R.id.action_right_cart:
                if (getResources().getBoolean(R.bool.show_cart))
                    showCartWebView();
                return true;
            case android.R.id.home:
                // When the container shows a single saved issue, the home button goes back to the
                // issue list and restores the menu icon instead of opening the drawer.
                if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof SavedIssuesFragment) {
                    if (((SavedIssuesFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isIssueShown()) {
                        setMenuIconForHomeIndicator();
                        toolbar.setTitle(getResources().getString(R.string.my_issues));
                        showFrag(new SavedIssuesFragment(), "MyIssues");
                        return true;
                    }
                }

                drawerLayout.openLeft();
                return true;
            case R.id.action_right_menu:
                drawerLayout.openRight();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCartWebView() {
        // The flag is set before the login check, so it turns true even when the not-logged-in
        // toast is all that happens.
        isCartWebViewShown = true;
        if (UserAuth.isLoggedIn(this)) {
            // The request is a POST whose body is mapped to CartResponse. The web view that
            // receives the result is chosen only when a callback runs, not when the request is
            // built.
            new RequestModel<CartResponse>(this, Request.Method.POST, "https://cart.example/api/v1/android/cart", CartResponse.class,
                    response -> {
                        // A non-empty message means no cart page to show. Both callbacks go
                        // through the current page of the home that was built: the tabs' page, or
                        // the currentFrag of the bottom-and-top or the bottom variant.
                        if (!TextUtils.isEmpty(response.message)) {
                            Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "showCartWebView: ");
                        } else {
                            (App.INSTANCE.settings.options.has_bottom ? (menuPagesWithBottomAndTop != null ? menuPagesWithBottomAndTop.currentFrag : menuPagesWithBottom.currentFrag) : menuPagesFragment.fragmentToSelect).webView.loadDataWithBaseURL(null, response.html, "text/html", "utf-8", null);
                        }
                    },
                    error -> {
                        (App.INSTANCE.settings.options.has_bottom ? (menuPagesWithBottomAndTop != null ? menuPagesWithBottomAndTop.currentFrag : menuPagesWithBottom.currentFrag) : menuPagesFragment.fragmentToSelect).webView.setVisibility(View.VISIBLE);
                    }) {
            };


        } else {

            // A user who is not logged in only gets the R.string.logged_in toast; no request is
            // built.
            Toast.makeText(this, getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
        }
    }

    private void setMenuIconForHomeIndicator() {
        // Puts back the drawer icon that the home button shows while the saved issue list or the
        // drawer is active.
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_menu);
    }

    @Override
    public void onBackPressed() {
        // Leaving a shown issue restores the menu icon before the back steps below run.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof SavedIssuesFragment) {
            if (((SavedIssuesFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isIssueShown()) {
                setMenuIconForHomeIndicator();
            }
        }
        // Back is handled in order: close an open drawer, else return to home, else let the home
        // page's web content go back, else fall through to the platform's back.
        if (drawerLayout.isDrawerOpen())
            drawerLayout.closeDrawers();
        else if (!drawerLayout.isLeftHomeSelected())
            drawerLayout.leftHomeSelect();
        else {
            if (App.INSTANCE.settings.options.has_bottom) {
                backBottom();
            } else {
                backWithoutBottom();
            }
        }
    }

    private void backWithoutBottom() {
        // With no tab page yet, back goes straight to the platform; otherwise the page's own web
        // history is used first.
        if (menuPagesFragment == null || menuPagesFragment.fragmentToSelect == null)
            super.onBackPressed();
        else {
            if (menuPagesFragment.fragmentToSelect.canGoback())
                menuPagesFragment.fragmentToSelect.getBack();
            else
                super.onBackPressed();
        }
    }

    private void backBottom() {
        // Only menuPagesWithBottom is checked here, so when it is null, back goes straight to the
        // platform.
        if (menuPagesWithBottom == null || menuPagesWithBottom.currentFrag == null)
            super.onBackPressed();
        else {
            if (menuPagesWithBottom.currentFrag.canGoback())
                menuPagesWithBottom.currentFrag.getBack();
            else {
                // At the start of the page's history, the podcast flavour sends the task to the
                // background instead of finishing the activity.
                if (App.isPodcast())
                    moveTaskToBack(true);
                else
                    super.onBackPressed();
            }
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void showCartIcon() {
        showCart = true;
        invalidateOptionsMenu();
    }

    public void hideCartIcon() {
        showCart = false;
        invalidateOptionsMenu();
    }


    /**
     * Swaps search and cart for the more-actions item; showSearchHideMore undoes it. Each calls
     * invalidateOptionsMenu so onPrepareOptionsMenu applies the flags.
     */
    public void showMoreHideSearch() {
        showActionRightSearch = false;
        showCart = false;
        showMoreAction = true;
        invalidateOptionsMenu();
    }

    public void showSearchHideMore() {
        showActionRightSearch = true;
        showCart = true;
        showMoreAction = false;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each item is visible only when its flag and its resource or setting are both true;
        // showCart true with show_cart false still hides the cart.
        menu.findItem(R.id.action_right_cart).setVisible(showCart && getResources().getBoolean(R.bool.show_cart));
        menu.findItem(R.id.action_right_search).setVisible(showActionRightSearch && App.INSTANCE.settings.options.showSearchButton);
        menu.findItem(R.id.more_action).setVisible(showMoreAction && getResources().getBoolean(R.bool.show_registration_or_forgot_password_form));
        menu.findItem(R.id.dropdown_icon).setVisible(showDropdown);

        // For this flavour search is always hidden. Weather and zodiac show only while the
        // container holds the bottom-and-top fragment, and their listeners are attached at that
        // moment.
        if (App.isDan()) {
            menu.findItem(R.id.action_right_search).setVisible(false);
            if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof MenuPagesWithBottomAndTop) {
                showDanIcons();
                setListenersForDanIcons();
            } else {
                hideDanIcons();
            }

        }

        return super.onPrepareOptionsMenu(menu);
    }

    private void setListenersForDanIcons() {
        // Each icon toggles its panel using the static shown flags on MenuPagesWithBottomAndTop.
        // Returning false leaves the click unconsumed, so it also reaches onOptionsItemSelected,
        // which passes it to super.
        menu.findItem(R.id.action_right_weather).setOnMenuItemClickListener(item -> {
            if (!MenuPagesWithBottomAndTop.isWeatherShown)
                menuPagesWithBottomAndTop.showWeather();
            else
                menuPagesWithBottomAndTop.hideWeather();
            return false;
        });

        menu.findItem(R.id.action_right_zodiac).setOnMenuItemClickListener(item -> {
            if (!MenuPagesWithBottomAndTop.isZodiacShown)
                menuPagesWithBottomAndTop.showZodiac();
            else
                menuPagesWithBottomAndTop.hideZodiac();
            return false;
        });
    }

    public void showDanIcons() {
        menu.findItem(R.id.action_right_weather).setVisible(true);
        menu.findItem(R.id.action_right_zodiac).setVisible(true);
    }

    public void hideDanIcons() {
        menu.findItem(R.id.action_right_weather).setVisible(false);
        menu.findItem(R.id.action_right_zodiac).setVisible(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_pages, menu);
        // Kept so the icon helpers can change items later without a menu argument.
        this.menu = menu;
        menu.findItem(R.id.action_right_search).setVisible(App.INSTANCE.settings.options.showSearchButton);
        menu.findItem(R.id.action_right_cart).setVisible(getResources().getBoolean(R.bool.show_cart));
        if (getResources().getBoolean(R.bool.home_show_languages)) {
            // Language switch buttons appear only when the resource allows them and more than one
            // language exists. With languages en and de and en selected, only a DE button is
            // added.
            if (App.INSTANCE.settings.languages.length > 1) {

                for (Language language : App.INSTANCE.settings.languages) {

                    try {
                        // The flag drawable is found by the language code. A missing one yields id
                        // 0, getDrawable then throws, and the catch below skips just that
                        // language.
                        int id = getResources().getIdentifier(language.code, "drawable", getPackageName());
                        Log.e("TAG", "ID at onCreate Option " + id);

                        Drawable icon = getResources().getDrawable(id);
                        if (!LanguageManager.getInstance(getApplicationContext()).getSelectedLanguage().equals(language.code)) {
                            // The language id serves as group, item id and order. A click checks
                            // again that the language differs, stores it and restarts the app so
                            // every screen reloads in that language.
                            android.view.MenuItem item = menu.add(language.id, language.id, language.id, language.code).setTitle(language.code.toUpperCase()).setIcon(icon).setOnMenuItemClickListener((item1) -> {
                                if (!LanguageManager.getInstance(getApplicationContext()).getSelectedLanguage().equals(language.code)) {
                                    LanguageManager.getInstance(getApplicationContext()).selectLanguage(language.code);
                                    App.INSTANCE.restartApp();
                                }
                                return true;
                            });
                            item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                    } catch (Exception ex) {
                        Log.e("TAG", "Exception at setLanguage " + ex.toString());
                    }
                }
            }
        }


        // One flavour adds an untitled donation icon that opens a page in BrowserActivity.
        if (App.isKrik()) {

            Drawable icon = getResources().getDrawable(R.drawable.ic_podrzi_krik);

            android.view.MenuItem item = menu.add("").setIcon(icon).setOnMenuItemClickListener((item1) -> {
                BrowserActivity.start(this, "https://donate.example/podrzi-nas/");
                return false;
            });
            item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan that was cancelled or failed returns the drawer to home; a successful one shows
        // the "qrcode" extra in ResultFragment. Results for other request codes are left to super.
        if (requestCode == QRCODE && resultCode != RESULT_OK)
            getDrawerLayout().leftHomeSelect();
        else if (requestCode == QRCODE && resultCode == RESULT_OK) {
            showFrag(ResultFragment.getInstance(data.getStringExtra("qrcode")), "Results");
        }
    }

    /**
     * The string is parsed by Color.parseColor, for example "#1E88E5" or "#801E88E5". A null
     * string or a missing action bar leaves the colour unchanged.
     */
    public void updateToolbarColor(String type) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && type != null) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(type));
            actionBar.setBackgroundDrawable(colorDrawable);
        }
    }

    public Menu getMenu() {
        return menu;
    }

    private void setupDeepLinkMenu(final Intent intent) {
        try {
            // Only an intent with data and the QR view action is handled; any other intent is just
            // logged.
            if (intent.getDataString() != null && intent.getAction().equalsIgnoreCase(Constants.QR_ACTION_VIEW)) {

                // The Handler is bound to the calling thread's looper, so after 3000 ms the
                // scanner item is highlighted and the full data string goes to ResultFragment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupMenuTitleForScan();
                        String scannedData = intent.getDataString();
                        showFrag(ResultFragment.getInstance(scannedData), "Results");
                    }
                }, 3000);


            } else {
                Log.d(TAG, "Browsable Intent Go to Else");
            }
        } catch (Exception exception) {
            Log.e(TAG, "Exception at setupDeepLinkMenu " + exception.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // The scanner item is highlighted before the scanner starts, so the toolbar already shows
        // it when the result fragment appears.
        if (view.getId() == R.id.fab_scan) {
            setupMenuTitleForScan();
            startActivityForResult(new Intent(HomeActivity.this, QrCodeScanner.class), QRCODE);
        }
    }

    /**
     * Finds the first left menu item with id 41 or the QR_SCANNER title, checked in that order,
     * and repeats the selection steps of onDrawerLeftItemSelected without swapping fragments. With
     * the scanner at index 3, the cart flags are cleared and the toolbar follows the side-menu
     * rules. If no item matches, nothing changes.
     */
    void setupMenuTitleForScan() {
        try {
            MenuItem[] menus = App.INSTANCE.settings.getSelectedLanguage().leftMenus();
            for (int i = 0; i < menus.length; i++) {
                if (menus[i].id == 41 || menus[i].title.equalsIgnoreCase(Constants.QR_SCANNER)) {
                    if (i != 0) {
                        isCartWebViewShown = false;
                        showCart = false;
                    }
                    selectedItem = menus[i];
                    drawerLayout.selectedLeftItemWithPosition(menus[i], i);
                    updateToolbar(i, menus[i].title);
                    setupBehavior();
                    break;
                }
            }
        } catch (Exception exception) {
            Log.d(TAG, "Exception at setup MenuTitle");
        }
    }

}
