/*
 * Keeps stopped ids as strings in one string set in the default SharedPreferences. stop adds an id
 * to the set, and isStopped checks whether an id is in it.
 */
package io.valralor.android.notifications.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Live notification ids the user stopped; later messages with these ids are dropped.
 */
public class FcmStopFilter {

    private static final String KEY = "fcm stopped ids";

    private SharedPreferences prefs;

    public FcmStopFilter(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isStopped(int id) {
        // An id that was never stopped, or a store with no set yet, gives false.
        return prefs.getStringSet(KEY, new HashSet<>()).contains(String.valueOf(id));
    }

    public void stop(int id) {
        // The stored set is copied before the add, because the set that getStringSet returns must
        // not be changed in place.
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY, new HashSet<>()));
        ids.add(String.valueOf(id));
        // apply writes to disk in the background, but later reads through the same preferences see
        // the new set at once.
        prefs.edit().putStringSet(KEY, ids).apply();
    }
}
