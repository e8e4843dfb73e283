/*
 * Converts the token check's end time to milliseconds and decides whether the token should be
 * refreshed. Simple date formatting and a time zone lookup sit alongside.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times are epoch milliseconds unless named otherwise.
 */
public class DateUtils {

    /**
     * A token counts as expired this many minutes before its end, so it is refreshed in time.
     */
    private static final long EXPIRY_MARGIN_MINUTES = 6;

    /**
     * exp is the token end as epoch seconds, as the token check answers it.
     */
    public static long parseTime(String exp) {
        // Seconds become milliseconds: " 1200 " becomes 1200000. Surrounding spaces are trimmed,
        // and any other non-numeric text throws NumberFormatException.
        return Long.parseLong(exp.trim()) * 1000;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Whole minutes from end back to start (negative once end has passed).
     */
    public static long timeDiff(long end, long start) {
        // Integer division truncates toward zero: 359999 ms gives 5, and -30000 ms gives 0.
        return (end - start) / 60000;
    }

    /**
     * With fromServer, exp is the token check's end time (epoch seconds); otherwise exp is ignored
     * and the end time saved at the last login or refresh (PrefKeys.expireTimeKey) is used.
     */
    public static boolean isTokenExpired(Object exp, boolean fromServer) {
        long end = fromServer ? parseTime(String.valueOf(exp)) : PrefsUtils.getLong(PrefKeys.expireTimeKey, 0);
        // The token counts as expired once fewer than 6 whole minutes remain, so 5 minutes left is
        // already expired. A missing saved value reads as 0, far in the past, so it also counts as
        // expired.
        return timeDiff(end, currentTime()) < EXPIRY_MARGIN_MINUTES;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * The device's time zone id, e.g. "Asia/Shanghai".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
