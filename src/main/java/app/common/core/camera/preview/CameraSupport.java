/*
 * Answers, in one static check, whether the device reports any camera (front, back or external) in
 * the package manager's feature list.
 */
package app.common.core.camera.preview;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the device has a camera at all.
 */
public final class CameraSupport {

    private CameraSupport() {
    }

    public static boolean isSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
