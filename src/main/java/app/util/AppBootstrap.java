/*
 * Holds two app-level steps: starting Bugly crash reporting from an activity's application
 * context, and resetting the screen stack to the login screen.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.meltatec.crm.activity.LoginActivity;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * App start-up work that waits for a session, and the way back to the login screen.
 */
public class AppBootstrap {

    /**
     * Starts Bugly crash reporting. Its app id is read from the BUGLY_APPID meta-data of the
     * manifest; without one Bugly reports nothing.
     */
    public static void initialize(Activity activity) {
        CrashReport.initCrashReport(activity.getApplicationContext());
    }

    /**
     * Closes every screen and opens the login screen. The caller has cleared the session.
     */
    public static void goToLogin(Context context) {
        // finishAll only asks each screen to close, so the given context can still start
        // LoginActivity afterwards.
        ActivityStack.getInstance().finishAll();
        ActivityJumpUtils.startActivity(context, LoginActivity.class);
    }
}
