/*
 * Reads the app label and version name through the package manager of MyApplication's context and
 * checks whether another package is installed. It also asks ActivityStack which screen lies
 * beneath a given one.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.meltatec.crm.MyApplication;

import java.util.List;

/**
 * Facts about this app and the installed apps.
 */
public class AppUtils {

    public static String getAppName() {
        Context context = MyApplication.getAppContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName() {
        Context context = MyApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package cannot normally be missing, but if it is, the version name
            // comes back empty.
            return "";
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            MyApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the screen the given activity returns to, the live activity just beneath it, is the named class.
     */
    public static boolean isTopActivity(Context context, String className) {
        List<Activity> activities = ActivityStack.getInstance().getActivities();
        // A context that is no tracked activity gives -1 and so false, and index 0 has nothing
        // beneath it. For example, with [A, B] and B given, index 1 compares A's fully qualified
        // class name with className.
        int index = activities.indexOf(context);
        return index > 0 && activities.get(index - 1).getClass().getName().equals(className);
    }
}
