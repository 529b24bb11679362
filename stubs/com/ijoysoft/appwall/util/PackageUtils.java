// A small stand-in for the app-wall (cross-promotion) service, written from its callers.
package com.ijoysoft.appwall.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * Asks the PackageManager whether the package is installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
