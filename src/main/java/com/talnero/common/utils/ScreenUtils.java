package com.talnero.common.utils;

import android.content.res.Configuration;

import com.talnero.common.cache.GlobalStore;

public final class ScreenUtils {

    public static final class TabletChecker {

        /**
         * A large or extra-large screen, as the configuration of GlobalStore's context tells.
         */
        public static boolean isTablet() {
            int size = GlobalStore.getContext().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
    }
}
