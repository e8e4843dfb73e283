/*
 * Sets an activity window's status bar colour from a colour resource, switches the bar's icons
 * between dark and light, and makes the bar translucent or opaque.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Status bar colour and icon style of an activity.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * darkIcons: dark status bar icons for a light bar (API 23+), light icons otherwise.
     * translucent: the bar is drawn over the content, as setTranslucentStatus does; false undoes it.
     */
    public static void setStatusBarMode(Activity activity, boolean darkIcons, boolean translucent) {
        Window window = activity.getWindow();
        // Below API 23 the light-status-bar flag does not exist, so the icon style is left
        // unchanged there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Reading the current flags and changing only one bit keeps the other system UI flags
            // as they were.
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
        if (translucent) {
            setTranslucentStatus(activity);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
