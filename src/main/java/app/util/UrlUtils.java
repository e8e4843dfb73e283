/*
 * Static text checks; each one must match the whole string, so text with a valid part and extra
 * characters fails.
 */
package app.util;

import android.util.Patterns;

import app.network.NetworkConfig;

/**
 * Checks on typed or scanned text: numbers, mobile numbers, web addresses.
 */
public class UrlUtils {

    /**
     * One or more ASCII digits and nothing else.
     */
    public static boolean isNumeric(String text) {
        // An empty string fails because the pattern needs at least one digit, and a null text
        // throws.
        return text.matches("[0-9]+");
    }

    /**
     * A mainland China mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNumber(String text) {
        return text.matches("1[3-9][0-9]{9}");
    }

    /**
     * A web address, or one of the app's own server, whose host (such as localhost) may have no dot.
     */
    public static boolean isValidUrl(String url) {
        // The server prefix is tried first, so an address under NetworkConfig.serverUrl passes
        // even when the platform pattern rejects it.
        return url.startsWith(NetworkConfig.serverUrl) || Patterns.WEB_URL.matcher(url).matches();
    }
}
