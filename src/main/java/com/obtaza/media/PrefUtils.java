package com.obtaza.media;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    public static void saveString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getString2(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("PREF", 0);
        return pref.getString(key, defaultValue);
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("PREF", 0);
        return pref.getBoolean(key, defaultValue);
    }
}
