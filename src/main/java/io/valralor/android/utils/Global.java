/*
 * Static helpers that write and read strings and ints in one private preferences file named by
 * strPreferenceName. The class also holds an in-memory article counter in a static field. That
 * counter is never persisted, so it lives only as long as the process.
 */
package io.valralor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class Global {
    /**
     * Public and mutable, so it can be changed directly as well as through setCount; it starts
     * again at 0 whenever the process restarts.
     */
    public static int showArticleCount = 0;
    private static final String strPreferenceName = "MySharedPreference";

    public static void SaveString(Context context, String keyValue, String sValue) {
        SharedPreferences mSharedPref = context.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        Gson gson = new Gson();
        // The value is written in its Gson JSON form, so abc is stored as "abc" with the quotes
        // and a null value as the text null.
        String inputString = gson.toJson(sValue);
        editor.putString(keyValue, inputString);
        // apply updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    public static String GetString(Context context, String keyValue) {
        String sValue;
        SharedPreferences mSharedPref = context.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
        // Returns the stored text unchanged, or an empty string when the key is absent.
        sValue = mSharedPref.getString(keyValue, "");
        return sValue;
    }

    public static void SaveInt(Context context, String keyValue, int idefaultValue) {
        SharedPreferences mSharedPref = context.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(keyValue, idefaultValue);
        editor.apply();
    }

    public static Integer GetInt(Context context, String keyValue) {
        Integer sValue;
        SharedPreferences mSharedPref = context.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
        // -1 is what comes back when the key has never been written.
        sValue = mSharedPref.getInt(keyValue, -1);
        return sValue;
    }

    public static void setCount(int num) {
        showArticleCount = num;
    }

    public static int getCount() {
        return showArticleCount;
    }

}
