/*
 * Returns the package name that the given context reports, unchanged.
 */
package com.talnero.common.utils;

import android.content.Context;

public final class PackageNameProvider {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
