/*
 * Writes error and debug lines to Logcat under one fixed tag.
 */
package app.util;

import android.util.Log;

/**
 * The app's log lines, under one tag.
 */
public class AppLogger {

    private static final String TAG = "CRM";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
