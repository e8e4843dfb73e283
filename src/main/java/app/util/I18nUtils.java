/*
 * Maps the saved language choice between its stored name, its index and a Locale, applies that
 * Locale to resources, and gives the backend's language tag. After a change, returnToHome restarts
 * the screens so that every one shows it.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.meltatec.crm.activity.HomeActivity;

import java.util.Locale;

/**
 * The app language. The user's choice is saved under "morelang" as "system", "english" or
 * "chinese" (unset counts as "system"); as an index it is 0, 1 and 2 in that order. The backend
 * takes the language as "zh_CN" or "en".
 */
public class I18nUtils {

    private static final String[] NAMES = {"system", "english", "chinese"};

    /**
     * Any other text, including the "" that a missing key reads as, gives 0, which means system.
     */
    private static int indexOf(String morelang) {
        if ("english".equals(morelang)) {
            return 1;
        }
        if ("chinese".equals(morelang)) {
            return 2;
        }
        return 0;
    }

    private static Locale localeOf(int language) {
        if (language == 1) {
            return Locale.ENGLISH;
        }
        if (language == 2) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        // Index 0, or any other number, follows the device locale from the system resources, not
        // from the app's possibly overridden ones.
        return Resources.getSystem().getConfiguration().locale;
    }

    public static void applySavedLanguage(Context context) {
        applyLocale(context, indexOf(PrefsUtils.getString("morelang")));
    }

    /**
     * Whether the saved choice already is this language index.
     */
    public static boolean isSameLanguage(Context context, int language) {
        return indexOf(PrefsUtils.getString("morelang")) == language;
    }

    /**
     * Sets the locale on the context's and the application's resources and as the default.
     */
    public static void applyLocale(Context context, int language) {
        Locale locale = localeOf(language);
        // Also sets the JVM default, so formatting that relies on Locale.getDefault matches the
        // resources.
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        // The application context has resources of its own, so they are updated as well; otherwise
        // strings loaded through it would keep the old language.
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void saveLanguage(Context context, int language) {
        // language must be 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
        PrefsUtils.put("morelang", NAMES[language]);
    }

    /**
     * Restarts the app at the main screen, so every screen is built again in the new language.
     */
    public static void returnToHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK destroys every existing activity of the task before
        // HomeActivity starts. This method neither saves nor applies a language.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The backend language for a saved choice: "english" gives "en", "chinese" "zh_CN", "system"
     * or unset follows the device, and anything else gives "zh_CN".
     */
    public static String resolveLocaleTag(Context context, String morelang) {
        if (morelang == null || morelang.isEmpty() || "system".equals(morelang)) {
            // For example, a device tag of "zh-TW" contains "zh" and gives "zh_CN", while "en-US"
            // or "fr-FR" gives "en".
            return getLanguageTag(context).contains("zh") ? "zh_CN" : "en";
        }
        if ("english".equals(morelang)) {
            return "en";
        }
        return "zh_CN";
    }

    /**
     * The backend language for the saved choice.
     */
    public static String getLanguage(Context context) {
        return resolveLocaleTag(context, PrefsUtils.getString("morelang"));
    }

    /**
     * The device's language tag, e.g. "zh-CN", whatever the app has applied.
     */
    public static String getLanguageTag(Context context) {
        return Resources.getSystem().getConfiguration().locale.toLanguageTag();
    }

    /**
     * The English text of a string resource, whatever the current language.
     */
    public static String getStringTranslated(Context context, int resId) {
        // Works on a copy of the configuration, so the context's own resources keep their
        // language.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        return context.createConfigurationContext(config).getString(resId);
    }
}
