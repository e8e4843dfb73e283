/*
 * Opens the default SharedPreferences of MyApplication's context on every call, so it works from
 * any class once the application exists. Getters pass their defaults through, and putters save
 * with apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meltatec.crm.MyApplication;

/**
 * The app's one preference store: the default SharedPreferences, keyed by {@link PrefKeys}.
 * A missing string reads as "".
 */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    private static SharedPreferences prefs() {
        Context context = MyApplication.getAppContext();
        // The framework caches the preferences instance per file, so fetching it on every call
        // does not reread the disk.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // a put sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void clear() {
        // Removes every key, including the session tokens, the saved sign-in fields and the
        // language choice.
        prefs().edit().clear().apply();
    }
}
