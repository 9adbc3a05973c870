/*
 * Wraps one private preferences file, "app_settings", in a lazily created singleton. Getters
 * return the given default for missing keys, and every put is committed with apply.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornenix.ebook.app.app.AppGlobals;

/**
 * The app's SharedPreferences, one file for all keys.
 */
public class SpUtils {
    private static SpUtils instance;
    private final SharedPreferences sp;

    private SpUtils() {
        // AppGlobals must already return the application by the time of the first getInstance
        // call.
        sp = AppGlobals.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance() {
        // Synchronized on the class, so concurrent first calls build only one instance.
        if (instance == null) {
            instance = new SpUtils();
        }
        return instance;
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after a put sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /** Stores a Boolean as such, anything else as its text. */
    public void put(String key, Object value) {
        // An Integer 5 is stored as the string "5", so any key written through put, other than a
        // Boolean, must be read with getString, not getInt.
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else {
            // A null value passes null to putString, which the preferences editor treats as
            // removing the key.
            putString(key, value == null ? null : value.toString());
        }
    }
}
