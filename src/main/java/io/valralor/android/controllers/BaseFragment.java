/*
 * Base for fragments. On each creation it logs an analytics event named after the fragment's tag
 * when one is set, then forces the resources' locale to the stored language in the same way the
 * activities do.
 */
package io.valralor.android.controllers;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import io.valralor.android.utils.FirebaseAnalytics;
import io.valralor.android.utils.LanguageManager;

import java.util.Locale;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Fragments added without a tag log no event.
        if (getTag() != null) {
            FirebaseAnalytics.logEvent(getContext(), getTag());
        }
        setLocale();
    }

    private void setLocale() {
        // With no language chosen yet the device's stays.
        if (TextUtils.isEmpty(LanguageManager.getInstance(getContext()).getSelectedLanguage())) {
            return;
        }
        Resources resources = getResources();
        final Configuration configuration = resources.getConfiguration();
        // Uses the language code alone, so no country variant is applied.
        final Locale locale = new Locale(LanguageManager.getInstance(getContext()).getSelectedLanguage());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

}
