/*
 * Reads and writes single values in one private SharedPreferences file named PREF, which is opened
 * again on every call. The loaders' photos and videos switches are read from it.
 */
package com.obtaza.media;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a later
     * get in the same process sees the new value.
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    /**
     * Returns defaultValue when the key is absent. A key saved as another type makes getBoolean
     * throw ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }
}
