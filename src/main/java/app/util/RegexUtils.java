package app.util;

/**
 * Phone and password text rules of the account screens.
 */
public class RegexUtils {

    /**
     * The phone number without the spaces the phone field's watcher puts in.
     */
    public static String getPhoneNumber(String text) {
        return text.replace(" ", "");
    }

    /**
     * A password of 6 to 16 characters with at least one letter and one digit.
     */
    public static boolean isValidPassword(String password) {
        return password.matches("(?=.*[A-Za-z])(?=.*[0-9]).{6,16}");
    }
}
