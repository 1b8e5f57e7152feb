/*
 * Holds the top-level settings payload: available languages, feature options and CSS for web
 * views. The selected language is tracked through each Language's default flag.
 */
package io.valralor.android.request.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Settings implements Serializable {

    public Language[] languages;
    public Options options;
    @SerializedName("webview_css")
    public String webViewCss;

    /**
     * Flags the matching code and clears all others, so an unknown code leaves no language
     * selected.
     */
    public void selectLanguage(String code) {
        for (Language language : languages) {
            language.setDefault(language.code.equals(code));
        }
    }

    /**
     * A lone language is returned even if unflagged. Otherwise the first flagged one is returned,
     * or null; two unflagged languages give null.
     */
    public Language getSelectedLanguage() {
        if (languages.length == 1)
            return languages[0];

        for (Language language : languages) {
            if (language.isDefault()) {
                return language;
            }
        }

        return null;
    }

    /**
     * Names keep the array order, so index i maps back to languages[i].
     */
    public String[] getLanguageList() {
        String[] languages = new String[this.languages.length];
        for (int i = 0; i < languages.length; i++)
            languages[i] = this.languages[i].name;
        return languages;
    }

}
