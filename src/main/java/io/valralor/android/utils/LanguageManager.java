package io.valralor.android.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageManager {

    public static LanguageManager INSTANCE;
    private Context context;
    private OnLanguageChangeListener listener;

    private LanguageManager(Context context) {
        this.context = context;
    }

    public static LanguageManager getInstance(Context context) {
        if (INSTANCE == null) INSTANCE = new LanguageManager(context);
        return INSTANCE;
    }

    public void selectLanguage(String lang) {
        context.getSharedPreferences("", Context.MODE_PRIVATE)
                .edit()
                .putString("lang", lang)
                .apply();
        if (listener!=null) listener.onLanguageChange(lang);
    }

    public String getSelectedLanguage() {
        return context.getSharedPreferences("", Context.MODE_PRIVATE).getString("lang", "");
    }

    public Context applyLanguage() {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = new Locale(getSelectedLanguage());
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        context = context.createConfigurationContext(configuration);
        return context;
    }

    public void setListener(OnLanguageChangeListener listener) {
        this.listener = listener;
    }

    public interface OnLanguageChangeListener {
        void onLanguageChange(String lang);
    }
}
