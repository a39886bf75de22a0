/* Stand-in for the AdColony SDK: a zone (a() its id), given when a request is not filled. */
package com.adcolony.sdk;

public class m {

    private final String zoneId;

    m(String zoneId) {
        this.zoneId = zoneId;
    }

    public String a() {
        return zoneId;
    }

    @Override
    public String toString() {
        return "zone " + zoneId;
    }
}
