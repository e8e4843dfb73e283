/*
 * Builds an explicit Intent for the given class, copies in the optional extras, and starts the
 * activity from the given context.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts an activity of this app, optionally with extras.
 */
public class ActivityJumpUtils {

    public static void startActivity(Context context, Class<?> cls) {
        // Delegates with a null bundle, so no extras are added.
        startActivity(context, cls, null);
    }

    /**
     * A null bundle starts the activity without extras.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
