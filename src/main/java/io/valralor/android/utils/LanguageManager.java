/*
 * Keeps the user's chosen app language in shared preferences and applies it to contexts. One
 * lazily created instance holds the application context. selectLanguage saves the choice and
 * notifies the single listener, and applyLanguage later builds a context whose locale matches the
 * saved value.
 */
package io.valralor.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageManager {

    public static LanguageManager INSTANCE;
    private Context context;
    private OnLanguageChangeListener listener;

    private LanguageManager(Context context) {
        // Keeps the application context so the singleton does not hold on to the Activity that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    public static LanguageManager getInstance(Context context) {
        if (INSTANCE == null) INSTANCE = new LanguageManager(context);
        return INSTANCE;
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so
     * getSelectedLanguage sees the new value right after.
     */
    public void selectLanguage(String lang) {
        context.getSharedPreferences("", Context.MODE_PRIVATE)
                .edit()
                .putString("lang", lang)
                .apply();
        if (listener!=null) listener.onLanguageChange(lang);
    }

    public String getSelectedLanguage() {
        // Returns an empty string when no language has been saved.
        return context.getSharedPreferences("", Context.MODE_PRIVATE).getString("lang", "");
    }

    /**
     * The given context with the selected language; with none selected yet it keeps the device's.
     */
    public Context applyLanguage(Context base) {
        if (TextUtils.isEmpty(getSelectedLanguage())) {
            return base;
        }
        Configuration configuration = base.getResources().getConfiguration();
        Locale locale = new Locale(getSelectedLanguage());
        // Also changes the JVM default locale, so Locale-dependent formatting follows the choice,
        // e.g. "de" for German.
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops notifications.
     */
    public void setListener(OnLanguageChangeListener listener) {
        this.listener = listener;
    }

    public interface OnLanguageChangeListener {
        void onLanguageChange(String lang);
    }
}
