/* Stand-in for the AppLovin SDK: the user's consent setting (the stand-in's ads are the same either way). */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
