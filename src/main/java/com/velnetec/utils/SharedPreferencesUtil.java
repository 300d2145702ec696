/*
 * Reads and writes single string and integer values in one private preferences file named by NAME,
 * so all four methods share one store and a key written by one is read back by its partner.
 */
package com.velnetec.utils;

import android.content.Context;

public class SharedPreferencesUtil {
    private static final String NAME = "velnetec";

    /**
     * Null when the key was never set.
     */
    public static String getContentByKey(String key, Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setContentByKey(String key, String value, Context context) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read straight after this call already sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * 0 when the key was never set.
     */
    public static int getContentByKeyInteger(String key, Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setContentByKeyInteger(String key, int value, Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
