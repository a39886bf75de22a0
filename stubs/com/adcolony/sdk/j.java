/*
 * Stand-in for the AdColony SDK: an interstitial's listener. a(i) filled, a(m) not filled,
 * a(i, String, int) in-app purchase event, b opened, c closed, d expiring, e left the application,
 * f clicked.
 */
package com.adcolony.sdk;

public abstract class j {

    public abstract void a(i ad);

    public void a(m zone) {
    }

    public void a(i ad, String productId, int engagementType) {
    }

    public void b(i ad) {
    }

    public void c(i ad) {
    }

    public void d(i ad) {
    }

    public void e(i ad) {
    }

    public void f(i ad) {
    }
}
