/*
 * Holds state shared by the whole process: the one Application instance, an Otto event bus, the
 * build flavour and API server override read from string resources, and the server settings. The
 * settings are restored from default shared preferences as JSON in onCreate. setSettings flags the
 * chosen language in them and writes them back, and the LanguageManager listener re-runs it on
 * each language change. getInstanceUUID creates and persists a random id on first use, rewriteUrl
 * swaps a URL's scheme and authority for apiServer, and the flavour checks compare against flavor.
 */
package io.valralor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.squareup.otto.Bus;

import io.valralor.android.controllers.SplashActivity;
import io.valralor.android.request.model.Settings;
import io.valralor.android.utils.LanguageManager;

import java.net.URI;
import java.util.UUID;

public class App extends Application {

    private static final String TAG = "App";
    private static final String PREF_SETTINGS = "settings";
    private static final String PREF_INSTANCE_UUID = "instance uuid";

    /**
     * Assigned in onCreate, so other code can reach the Application through it only after the
     * Application has been created.
     */
    public static App INSTANCE;
    public static final Bus BUS = new Bus();

    /**
     * The build's flavour name (string resource flavor), empty in the generic build.
     */
    public static String flavor = "";

    /**
     * Scheme and host (http://host:port) that every API request goes to instead of the one in its
     * URL; empty keeps URLs unchanged. Read from the string resource api_server.
     */
    public static String apiServer = "";

    public Settings settings;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        INSTANCE = this;
        flavor = getString(R.string.flavor);
        apiServer = getString(R.string.api_server);
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_SETTINGS, null);
        // When nothing was stored yet, settings stays null until the first setSettings call.
        if (json != null) {
            settings = new Gson().fromJson(json, Settings.class);
        }
        FacebookSdk.sdkInitialize(this);
        // On each language change the current settings are saved again, so the new selection is
        // flagged in them and in preferences; nothing happens while no settings are loaded.
        LanguageManager.getInstance(this).setListener(lang -> {
            if (settings != null) {
                setSettings(settings);
            }
        });
    }

    /**
     * Flags the stored language in the settings and keeps them for screens opened without the
     * splash.
     */
    public void setSettings(Settings settings) {
        String lang = LanguageManager.getInstance(this).getSelectedLanguage();
        // A null or empty selection leaves the settings' own language choice as it was.
        if (!TextUtils.isEmpty(lang)) {
            settings.selectLanguage(lang);
        }
        // The field is set before the asynchronous apply, so readers in this process see the new
        // settings at once.
        this.settings = settings;
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(PREF_SETTINGS, new Gson().toJson(settings))
                .apply();
    }

    public String getInstanceUUID() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String uuid = preferences.getString(PREF_INSTANCE_UUID, null);
        // Only the first call generates an id; later calls return the stored one, so it stays the
        // same across launches while preferences are kept.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_INSTANCE_UUID, uuid).apply();
        }
        return uuid;
    }

    public void restartApp() {
        // Started from the Application context, so NEW_TASK is required; with CLEAR_TASK every
        // activity in the task is removed and the splash becomes the new root.
        startActivity(new Intent(this, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static String rewriteUrl(String url) {
        if (TextUtils.isEmpty(apiServer) || url == null) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = url.substring(uri.getScheme().length() + 3 + uri.getRawAuthority().length());
        return apiServer + rest;
    }

    /**
     * App-open ads are a service that is not rebuilt here: no ad is ever available.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        // The listener runs synchronously on the caller's thread, before this method returns.
        listener.onShowAdComplete();
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    private static boolean isFlavor(String name) {
        // Exact, case-sensitive match; in the generic build flavor is empty, so every named check
        // below returns false.
        return name.equals(flavor);
    }

    public static boolean isHanzaMedia() {
        return isFlavor("hanzamedia");
    }

    public static boolean isRts() {
        return isFlavor("rts");
    }

    public static boolean isMapApp() {
        return isFlavor("mapapp");
    }

    public static boolean isDan() {
        return isFlavor("dan");
    }

    public static boolean isGhana() {
        return isFlavor("ghana");
    }

    public static boolean isBoom93() {
        return isFlavor("boom93");
    }

    public static boolean isTripFoumi() {
        return isFlavor("tripfoumi");
    }

    public static boolean isVecer() {
        return isFlavor("vecer");
    }

    public static boolean isVijesti() {
        return isFlavor("vijesti");
    }

    public static boolean isPodcast() {
        return isFlavor("podcast");
    }

    public static boolean isBanatSoft() {
        return isFlavor("banatsoft");
    }

    public static boolean isEsake() {
        return isFlavor("esake");
    }

    public static boolean isOslobodjenje() {
        return isFlavor("oslobodjenje");
    }

    public static boolean isSport1() {
        return isFlavor("sport1");
    }

    public static boolean isFinancial() {
        return isFlavor("financial");
    }

    public static boolean isKrik() {
        return isFlavor("krik");
    }

    public static boolean isEwb() {
        return isFlavor("ewb");
    }
}
