package com.talnero.common.utils;

import android.content.res.Resources;

public final class DimenUtils {

    /**
     * px to dp, with the system density, rounded to nearest.
     */
    public static int toDp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
