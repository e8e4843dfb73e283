/*
 * Builds one broadcast carrying the count, the app's package and its launcher activity, and sends
 * it without waiting for any reply.
 */
package app.crm.core.util;

import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the app's launcher icon, through the badge broadcast that Samsung, LG, Sony
 * and several other launchers take. Launchers without it ignore the broadcast.
 */
public class BadgeUtils {

    public static void setBadgeCount(int count, Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The launch intent's component names the launcher activity, which is the icon the count
        // belongs to.
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
