package com.talnero.common.utils.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class InstallChecker {
    private static final String GOOGLE_PLAY = "com.android.vending";

    /**
     * Whether packageName was installed by Google Play, told by its installer; false when the
     * package is missing or has no installer.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            String installer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = pm.getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(packageName);
            }
            return GOOGLE_PLAY.equals(installer);
        } catch (Exception e) {
            return false;
        }
    }
}
