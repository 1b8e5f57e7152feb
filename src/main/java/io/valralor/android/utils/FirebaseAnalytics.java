/*
 * Sends app events to Firebase Analytics: each public method picks a fixed event name and at most
 * one string parameter, and log builds the Bundle and logs it through the library's instance for
 * that context.
 */
package io.valralor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The app's events, logged through Firebase Analytics.
 */
public class FirebaseAnalytics {

    private static void log(Context context, String event, String key, String value) {
        // A null context drops the event quietly instead of failing.
        if (context == null) {
            return;
        }
        Bundle params = new Bundle();
        if (key != null) {
            // With no key the Bundle stays empty, which is how logEvent sends a bare event.
            params.putString(key, value);
        }
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    public static void logEvent(Context context, String name) {
        log(context, name, null, null);
    }

    public static void sendScreen(Activity activity, String screen) {
        log(activity, "screen_view", "screen_name", screen);
    }

    public static void logHomePageCategory(Context context, String title) {
        log(context, "home_page_category", "category", title);
    }

    public static void logShare(Context context, String what) {
        log(context, "share", "content", what);
    }
}
