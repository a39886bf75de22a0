/* Stand-in for the AdColony SDK: the app options given to configure (consent string, GDPR flag). */
package com.adcolony.sdk;

public class AdColonyAppOptions {

    public AdColonyAppOptions a(String consent) {
        return this;
    }

    public AdColonyAppOptions a(boolean required) {
        return this;
    }
}
