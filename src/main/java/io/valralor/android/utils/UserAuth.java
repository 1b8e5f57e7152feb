/*
 * Stores the signed-in user's token, login type, first name, last name and email as separate keys
 * in the default shared preferences through static helpers. A user counts as logged in exactly
 * when a non-empty token is stored. logout removes all five keys in one edit, so a later
 * isLoggedIn returns false.
 */
package io.valralor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The signed-in user's token and names, kept in the default preferences.
 */
public class UserAuth {

    private static final String KEY_TOKEN = "user token";
    private static final String KEY_LOGIN_TYPE = "user login type";
    private static final String KEY_FIRST_NAME = "user first name";
    private static final String KEY_LAST_NAME = "user last name";
    private static final String KEY_EMAIL = "user email";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void save(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getToken(Context context) {
        // Returns an empty string when no token is stored, which isLoggedIn treats as logged out.
        return preferences(context).getString(KEY_TOKEN, "");
    }

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }

    public static void saveToken(Context context, String token, int loginType) {
        // Token and login type go in one edit, so they are applied together.
        preferences(context).edit().putString(KEY_TOKEN, token).putInt(KEY_LOGIN_TYPE, loginType).apply();
    }

    public static void saveFirstName(Context context, String firstName) {
        save(context, KEY_FIRST_NAME, firstName);
    }

    public static String getFirstName(Context context) {
        // Each getter returns an empty string for a key that was never saved or was removed by
        // logout.
        return preferences(context).getString(KEY_FIRST_NAME, "");
    }

    public static void saveLastName(Context context, String lastName) {
        save(context, KEY_LAST_NAME, lastName);
    }

    public static String getLastName(Context context) {
        return preferences(context).getString(KEY_LAST_NAME, "");
    }

    public static void saveEmail(Context context, String email) {
        save(context, KEY_EMAIL, email);
    }

    public static String getEmail(Context context) {
        return preferences(context).getString(KEY_EMAIL, "");
    }

    public static void logout(Context context) {
        preferences(context).edit().remove(KEY_TOKEN).remove(KEY_LOGIN_TYPE).remove(KEY_FIRST_NAME)
                .remove(KEY_LAST_NAME).remove(KEY_EMAIL).apply();
    }
}
