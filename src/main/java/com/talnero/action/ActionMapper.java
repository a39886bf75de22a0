/*
 * Maps Android broadcast action strings to short names through a string switch.
 */
package com.talnero.action;

import android.content.Intent;

/** Gives a system broadcast action its short name; "" for any other action, never null. */
public final class ActionMapper {

    public static String map(String action) {
        // A switch on a String throws NullPointerException for a null action, so a null action
        // never reaches the default case.
        switch (action) {
            // The case labels are the Intent constant strings, so matching is exact and
            // case-sensitive.
            case Intent.ACTION_POWER_CONNECTED:
                return "PowerConnected";
            case Intent.ACTION_USER_PRESENT:
                return "UserPresent";
            case Intent.ACTION_SCREEN_OFF:
                return "ScreenOff";
            case Intent.ACTION_SCREEN_ON:
                return "ScreenOn";
            case Intent.ACTION_PACKAGE_ADDED:
                return "PackageAdded";
            case Intent.ACTION_PACKAGE_REPLACED:
                return "PackageReplaced";
            case Intent.ACTION_PACKAGE_REMOVED:
                return "PackageRemoved";
            case Intent.ACTION_MEDIA_MOUNTED:
                return "Mounted";
            case Intent.ACTION_MEDIA_UNMOUNTED:
                return "Unmounted";
            // Every unmatched action ends here, including other package or media actions.
            default:
                return "";
        }
    }
}
