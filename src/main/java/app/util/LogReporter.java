/*
 * Writes each report as a warning and uses the source as the log tag.
 */
package app.util;

import android.util.Log;

/**
 * Reports problems seen at run time (such as web page console errors). There is no collecting
 * server, so a report is a warning in the log, tagged with where it came from.
 */
public class LogReporter {

    public static final LogReporter instance = new LogReporter();

    public void reportLog(String message, String source) {
        Log.w(source, message);
    }
}
