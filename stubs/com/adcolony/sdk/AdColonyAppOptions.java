/* Stand-in for the AdColony SDK: the app options given to configure (GDPR consent string and flag). */
package com.adcolony.sdk;

public class AdColonyAppOptions {

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        return this;
    }
}
