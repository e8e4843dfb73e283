/*
 * Gives the current wall-clock time as whole seconds since the epoch.
 */
package app.util;

public class TimeUtils {

    public static long currentTimeSeconds() {
        // Integer division drops the milliseconds: 1700000000999 ms gives 1700000000 s.
        return System.currentTimeMillis() / 1000;
    }
}
