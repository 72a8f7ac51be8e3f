/*
 * Asks the package manager for the camera flash feature; the answer comes from the system's
 * feature list, and no camera is opened.
 */
package cz.cylelin.aevi.smartpos.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Camera capabilities of the device.
 */
public class CameraUtils {

    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
