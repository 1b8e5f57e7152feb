/*
 * Shows a blank screen while fetching Settings with a GET request, stores them on App.INSTANCE,
 * and then routes the user to the next screen. If the fetch succeeds, it either asks for a
 * language (when none is selected and multilanguage is on) or waits one second and calls nextStep.
 * If it fails, it either offers a retry snackbar or, when the offline-mode resource is true,
 * builds built-in Settings and sends them through onResponse. nextStep applies the default
 * language and picks a target: a notification intent, an article from the link, an article id
 * looked up from the link URL, or HomeActivity. startIntent launches that target at once or first
 * waits on a timer and an app-open ad.
 */
package io.valralor.android.controllers;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.articles.ArticlesActivity;
import io.valralor.android.notifications.NotificationPresenter;
import io.valralor.android.notifications.fcm.TopicsRepository;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.ArticleSearchResult;
import io.valralor.android.request.model.Language;
import io.valralor.android.request.model.MenuItem;
import io.valralor.android.request.model.MenuType;
import io.valralor.android.request.model.Options;
import io.valralor.android.request.model.Settings;
import io.valralor.android.request.model.Topic;
import io.valralor.android.utils.Constants;
import io.valralor.android.utils.LanguageManager;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity implements Response.Listener<Settings>, Response.ErrorListener {

    private static final String TAG = "SplashActivity";
    /**
     * Set to true in onErrorResponse before it is written to preferences. It is reset to false at
     * the end of onResponse, which also runs on the offline path, so the stored preference keeps
     * true while the field ends up false.
     */
    private boolean offlineMode = false;
    /**
     * Blank view used as the content and as the anchor that Snackbar.make needs in
     * onErrorResponse.
     */
    private View view;
    /**
     * Scaled by 400 in setupOpenAds, so the ad wait is 5 * 400 = 2000 ms.
     */
    private static final long COUNTER_TIME = 5;
    // Next screen will be opened after this time.
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        view = new View(this);
        // The view must be attached before any request can fail, because the error snackbar is
        // created on it.
        setContentView(view);

        // The retry action in onErrorResponse calls loadContent again, so each tap sends a fresh
        // settings request.
        loadContent();
    }

    private void loadContent() {
        // Constructing the RequestModel is the only step here. This activity is passed as both
        // listeners, so the result arrives in onResponse or onErrorResponse.
        new RequestModel<>(this,  Request.Method.GET, "https://api.newsroom.example/api/v1/android/getSettings", Settings.class, this, this);
    }


    /**
     * Copies language 0's left menu into an array one slot longer and fills the last slot with a
     * my_issues item whose id and sort are both 11. For example, 4 menus give a 5-item array with
     * the new item at index 4. This requires languages[0] and its leftMenus to be non-null.
     */
    private MenuItem[] hanzaLeftMenuForTesting(final Settings result) {
        final MenuItem[] newLeftMenu = new MenuItem[result.languages[0].leftMenus.length + 1];
        final int currentLength = result.languages[0].leftMenus.length;
        for (int i = 0; i < result.languages[0].leftMenus.length; i++) {
            newLeftMenu[i] = result.languages[0].leftMenus[i];
        }
        newLeftMenu[currentLength] = new MenuItem();
        newLeftMenu[currentLength].id = 11;
        newLeftMenu[currentLength].title = "Moja izdanja";
        newLeftMenu[currentLength].sort = 11;
        newLeftMenu[currentLength].type = MenuType.my_issues;
        newLeftMenu[currentLength].icon = "ic_download";
        newLeftMenu[currentLength].url = null;
        newLeftMenu[currentLength].rightMenu = new MenuItem[0];
        return newLeftMenu;
    }

    @Override
    public void onResponse(final Settings result) {

        // Stored before branching because selectLanguage, getDefaultLanguageCode and nextStep all
        // read App.INSTANCE.settings rather than the result parameter.
        App.INSTANCE.setSettings(result);

        // The picker is shown only when no language is selected and the settings allow several
        // languages. Otherwise the flow continues on its own.
        if (result.getSelectedLanguage() == null && result.options.multilanguage) {

            selectLanguage();

        } else {

            // The no-argument Handler posts to the current thread's looper, so nextStep runs on
            // the main thread 1000 ms later.
            new Handler().postDelayed(this::nextStep, 1000);
        }

        offlineMode = false;
    }

    /**
     * The dialog is not cancelable, so the user must choose a language before nextStep runs. Row
     * index i is used directly on settings.languages, so getLanguageList must list languages in
     * the same order as that array.
     */
    private void selectLanguage() {

        new AlertDialog.Builder(this).setItems(App.INSTANCE.settings.getLanguageList(), (dialogInterface, i) -> {

            dialogInterface.dismiss();

            LanguageManager langManager = LanguageManager.getInstance(this);
            langManager.selectLanguage(App.INSTANCE.settings.languages[i].code);
            // Topics are refreshed after the language is chosen and before navigation, so they
            // follow the new selection.
            TopicsRepository.getInstance().setTopics();
            nextStep();

        }).setCancelable(false).show();

    }

    @Override
    public void onErrorResponse(final VolleyError error) {

        offlineMode = true;

        // This resource chooses between the retry snackbar and the built-in offline settings.
        if (!getResources().getBoolean(R.bool.has_got_offline_mode)) {

            // The snackbar is indefinite, so the user stays on the blank splash until they tap
            // retry.
            Snackbar.make(view, getString(R.string.error_network_connection), BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.retry), view1 -> loadContent())
                    .show();

        } else {

            // Only the first matching check among isPodcast, isHanzaMedia, isBanatSoft and isVecer
            // supplies the built-in settings.
            Settings settings = new Settings();
            if (App.isPodcast()) {
                settings = podcastOfflineModeSettings();
            } else if (App.isHanzaMedia()) {
                settings = hanzaMediaOfflineModeSettings();
            } else if (App.isBanatSoft()) {
                settings = banatSoftOfflineModeSettings();
            } else if (App.isVecer()) {
                settings = vecerOfflineModeSettings();
            }

            // apply writes the flag asynchronously. It runs before onResponse resets the field, so
            // true is stored.
            PreferenceManager.getDefaultSharedPreferences(App.INSTANCE).edit()
                    .putBoolean(Constants.PREF_KEY_OFFLINE_MODE, offlineMode)
                    .apply();

            // The language is selected and applied from the built-in settings before they go
            // through the same onResponse path as a server reply.
            LanguageManager langManager = LanguageManager.getInstance(this);
            langManager.selectLanguage(settings.languages[0].code);
            langManager.applyLanguage(this);
            onResponse(settings);

        }
    }

    /**
     * If isEsake is true, a fixed code is returned. Otherwise the loop does not break, so the last
     * language flagged as default wins. If none is flagged and there is exactly one language, that
     * language's code is used. With two languages and no default, the result is an empty string,
     * and nextStep then leaves the language unchanged.
     */
    private String getDefaultLanguageCode() {

        if (App.isEsake())
            return "gr";

        String code = "";
        for (final Language language : App.INSTANCE.settings.languages) {
            if (language.isDefault()) {
                code = language.code;
            }
        }


        if (code.equals("") && App.INSTANCE.settings.languages.length == 1) {
            code = App.INSTANCE.settings.languages[0].code;
        }

        return code;
    }

    private void nextStep() {

        String code = getDefaultLanguageCode();
        Log.d(TAG, "nextStep: code = " + code);
        // An empty code skips selecting and applying a language, so whatever LanguageManager
        // already holds stays in effect.
        if (!code.equals("")) {
            LanguageManager langManager = LanguageManager.getInstance(this);
            langManager.selectLanguage(code);
            langManager.applyLanguage(this);
        }

        // A notification launch takes priority over any data URI on the intent.
        if (NotificationPresenter.isFromNotification(getIntent().getExtras())) {

            startIntent(NotificationPresenter.getNotificationIntent(this, getIntent().getExtras()));

        } else {

            // The hierarchical check matters because Uri.getQueryParameter throws on opaque URIs
            // such as "mailto:" ones.
            if (getIntent().getData() != null && getIntent().getData().isHierarchical() && !TextUtils.isEmpty(getIntent().getDataString())) {
                Uri uri = Uri.parse(getIntent().getDataString());
                String articleQueryParameter = uri.getQueryParameter("param");
                if (articleQueryParameter != null && !TextUtils.isEmpty(articleQueryParameter)) {
                    // The "param" query parameter holds the article id
                    try {
                        // Integer.parseInt throws NumberFormatException for a value like
                        // "param=abc". The catch then opens the whole link in BrowserActivity
                        // instead.
                        startIntent(ArticlesActivity.getIntent(this, Integer.parseInt(articleQueryParameter), null));
                    } catch (Exception e) {
                        e.printStackTrace();
                        startIntent(BrowserActivity.getIntent(this, getIntent().getData().toString()));
                    }
                } else {
                    // No "param" query parameter in the URL
                    final String url = getIntent().getData().toString();
                    // Only an exact string match counts. This branch starts HomeActivity directly
                    // with clear-task flags and bypasses startIntent, so the ad timer never runs.
                    if (url.equals("http://audio-portal.example")) {
                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // The link is posted to the server for an article id. If it is found,
                        // ArticlesActivity opens. If it is not found, or the request fails, the
                        // link opens in BrowserActivity, so every outcome leaves the splash.
                        new RequestModel<ArticleSearchResult>(this, Request.Method.POST, "https://api.newsroom.example/api/v1/android/getArticleId", ArticleSearchResult.class,
                                articleSearchResult -> {

                                    if (articleSearchResult.found) {
                                        startIntent(ArticlesActivity.getIntent(this, articleSearchResult.articleId));
                                    } else {
                                        startIntent(BrowserActivity.getIntent(this, url));
                                    }

                                }, error -> {

                            startIntent(BrowserActivity.getIntent(this, url));

                        }) {

                            @Override
                            protected Map<String, String> getParams() {

                                // The base params may be null, so a new map is created before the
                                // url field is added.
                                Map<String, String> params = super.getParams();
                                if (params == null) params = new HashMap<>();

                                params.put("url", url);
                                return params;
                            }
                        };
                    }
                }
            } else {

                // Used when the intent has no notification extras and no usable hierarchical data
                // URI.
                startIntent(new Intent(SplashActivity.this, HomeActivity.class));
            }
        }
    }

    private void startIntent(Intent intent) {

        Log.e("TAG", "OnStart Intent Called");

        // These four App checks send navigation through the ad timer. In that path, the NEW_TASK
        // and CLEAR_TASK flags below are never added to the intent.
        if (App.isDan() || App.isOslobodjenje() || App.isSport1() || App.isFinancial()) {
            setupOpenAds(intent);
        } else {
            // Clearing the task keeps the splash off the back stack, and finish ends this
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // A splash left during the ad wait opens nothing afterwards.
        if (countDownTimer != null) {
            // Cancelling stops onFinish from showing an ad or starting the next screen after the
            // splash has been destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Builds one-language offline settings with code "sl". The language is selected on the
     * settings object before its menus are filled. There is a single my_issues left-menu item with
     * no URL and no submenu, empty top menus and topics, and loadArticleFromUrl, showArticleZoom
     * and showSearchButton turned on.
     */
    private Settings vecerOfflineModeSettings() {

        Settings settings = new Settings();

        settings.languages = new Language[1];

        settings.languages[0] = new Language();
        settings.languages[0].code = "sl";
        settings.languages[0].id = 1;
        settings.languages[0].name = "Slovenia";
        settings.selectLanguage(settings.languages[0].code);
        settings.languages[0].leftMenus = new MenuItem[1];

        settings.languages[0].leftMenus[0] = new MenuItem();
        settings.languages[0].leftMenus[0].id = 60;
        settings.languages[0].leftMenus[0].title = "Moje vsebine";
        settings.languages[0].leftMenus[0].sort = 3;
        settings.languages[0].leftMenus[0].type = MenuType.my_issues;
        settings.languages[0].leftMenus[0].url = null;
        settings.languages[0].leftMenus[0].icon = "ic_download";
        settings.languages[0].leftMenus[0].rightMenu = new MenuItem[0];

        settings.languages[0].topMenus = new MenuItem[0];
        settings.languages[0].topics = new Topic[0];

        settings.options = new Options();
        settings.options.disableComments = false;
        settings.options.loadArticleFromUrl = true;
        settings.options.multilanguage = false;
        settings.options.showArticleZoom = true;
        settings.options.showSearchButton = true;
        settings.options.showSelectAllTopics = false;
        settings.options.has_bottom = false;

        // Font rules injected into web views: one font for the body, another for the title and
        // block-header-text classes.
        settings.webViewCss = "body {\r\n" +
                "            font-family: 'totislab', serif !important;\r\n" +
                "        }\r\n" +
                "        .title,\r\n" +
                "        .block-header-text{\r\n" +
                "            font-family: 'totisans', serif !important;\r\n" +
                "        }";

        return settings;

    }

    /**
     * Same shape as the other offline builders, but with code "hr", a my_issues item with id 14, a
     * null icon, every listed option false, and no web view CSS.
     */
    private Settings hanzaMediaOfflineModeSettings() {

        Settings settings = new Settings();
        settings.languages = new Language[1];

        settings.languages[0] = new Language();
        settings.languages[0].code = "hr";
        settings.languages[0].id = 1;
        settings.languages[0].name = "Croatian";
        settings.selectLanguage(settings.languages[0].code);
        settings.languages[0].leftMenus = new MenuItem[1];

        settings.languages[0].leftMenus[0] = new MenuItem();
        settings.languages[0].leftMenus[0].id = 14;
        settings.languages[0].leftMenus[0].title = "Moja izdanja";
        settings.languages[0].leftMenus[0].sort = 11;
        settings.languages[0].leftMenus[0].type = MenuType.my_issues;
        settings.languages[0].leftMenus[0].url = null;
        settings.languages[0].leftMenus[0].icon = null;
        settings.languages[0].leftMenus[0].rightMenu = new MenuItem[0];

        settings.languages[0].topMenus = new MenuItem[0];
        settings.languages[0].topics = new Topic[0];

        settings.options = new Options();
        settings.options.disableComments = false;
        settings.options.loadArticleFromUrl = false;
        settings.options.multilanguage = false;
        settings.options.showArticleZoom = false;
        settings.options.showSearchButton = false;
        settings.options.showSelectAllTopics = false;
        settings.options.has_bottom = false;

        settings.webViewCss = null;

        return settings;
    }

    /**
     * Same shape again, with code "ro", language id 2, and a single my_content item (id 8, sort 7)
     * as the only left-menu entry.
     */
    private Settings banatSoftOfflineModeSettings() {

        Settings settings = new Settings();
        settings.languages = new Language[1];

        settings.languages[0] = new Language();
        settings.languages[0].code = "ro";
        settings.languages[0].id = 2;
        settings.languages[0].name = "Romania";
        settings.selectLanguage(settings.languages[0].code);
        settings.languages[0].leftMenus = new MenuItem[1];

        settings.languages[0].leftMenus[0] = new MenuItem();
        settings.languages[0].leftMenus[0].id = 8;
        settings.languages[0].leftMenus[0].title = "Conținutul meu";
        settings.languages[0].leftMenus[0].sort = 7;
        settings.languages[0].leftMenus[0].type = MenuType.my_content;
        settings.languages[0].leftMenus[0].url = null;
        settings.languages[0].leftMenus[0].icon = "ic_download";
        settings.languages[0].leftMenus[0].rightMenu = new MenuItem[0];

        settings.languages[0].topMenus = new MenuItem[0];
        settings.languages[0].topics = new Topic[0];

        settings.options = new Options();
        settings.options.disableComments = false;
        settings.options.loadArticleFromUrl = false;
        settings.options.multilanguage = false;
        settings.options.showArticleZoom = false;
        settings.options.showSearchButton = false;
        settings.options.showSelectAllTopics = false;
        settings.options.has_bottom = false;

        settings.webViewCss = null;

        return settings;
    }

    /**
     * Offline settings with code "sr", whose only left-menu item (id 46) has type podcasts, so
     * offline use opens on that type.
     */
    private Settings podcastOfflineModeSettings() {

        Settings settings = new Settings();
        settings.languages = new Language[1];

        settings.languages[0] = new Language();
        settings.languages[0].code = "sr";
        settings.languages[0].id = 1;
        settings.languages[0].name = "Serbian";
        settings.selectLanguage(settings.languages[0].code);
        settings.languages[0].leftMenus = new MenuItem[1];

        settings.languages[0].leftMenus[0] = new MenuItem();
        settings.languages[0].leftMenus[0].id = 46;
        settings.languages[0].leftMenus[0].title = "Offline";
        settings.languages[0].leftMenus[0].sort = 4;
        settings.languages[0].leftMenus[0].type = MenuType.podcasts;
        settings.languages[0].leftMenus[0].url = null;
        settings.languages[0].leftMenus[0].icon = "ic_download";
        settings.languages[0].leftMenus[0].rightMenu = new MenuItem[0];

        settings.languages[0].topMenus = new MenuItem[0];
        settings.languages[0].topics = new Topic[0];

        settings.options = new Options();
        settings.options.disableComments = false;
        settings.options.loadArticleFromUrl = false;
        settings.options.multilanguage = false;
        settings.options.showArticleZoom = false;
        settings.options.showSearchButton = false;
        settings.options.showSelectAllTopics = false;
        settings.options.has_bottom = false;

        // CSS that hides three page elements: the cookie notice, the site footer and the header
        // position block.
        settings.webViewCss = "div#cookie-notice {\r\n" +
                "display: none;\r\n" +
                "}\r\n" +
                "footer#site-footer {\r\n" +
                "display: none;\r\n" +
                "}\r\n" +
                "div#secondline-themes-header-position {\r\n" +
                "    display: none;\r\n" +
                "}";

        return settings;
    }


    /**
     * Keeps the splash visible before the ad. The timer lasts 5 * 400 = 2000 ms and ticks every
     * 1000 ms, but onTick does nothing, so only onFinish matters. The timer is stored in the field
     * so onDestroy can cancel it.
     */
    private void setupOpenAds(final Intent intent) {
        // Create a timer so the SplashActivity will be displayed
        // for a fixed amount of time.
        countDownTimer =
                new CountDownTimer(COUNTER_TIME * 400, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // no-op
                    }

                    @Override
                    public void onFinish() {
                        Application application = getApplication();

                        // When the application is an App, the next screen starts only from
                        // onShowAdComplete, so navigation waits for the ad flow to end.
                        if (application instanceof App) { // Show the app open ad.
                            ((App) application).showAdIfAvailable(
                                    SplashActivity.this,
                                    new App.OnShowAdCompleteListener() {
                                        @Override
                                        public void onShowAdComplete() {
                                            startMainActivity(intent);
                                        }
                                    });
                        } else {
                            Log.e("TAG", "Failed to cast application to MyApplication.");
                            // If the cast fails, the intent starts without an ad, so the user is
                            // never stuck on the splash.
                            startMainActivity(intent);
                        }
                    }
                };
        countDownTimer.start();
    }


    /**
     * Starts the intent exactly as received, with no extra flags, then finishes the splash. The ad
     * callbacks in setupOpenAds call it.
     */
    public void startMainActivity(Intent intent) {
        startActivity(intent);
        finish();
    }

}
