/*
 * Stand-in for the AdColony SDK: a banner's listener. a(c_2) filled, a(m) not filled, b opened,
 * c closed, d left the application, e clicked.
 */
package com.adcolony.sdk;

public abstract class d_2 {

    public abstract void a(c_2 adView);

    public void a(m zone) {
    }

    public void b(c_2 adView) {
    }

    public void c(c_2 adView) {
    }

    public void d(c_2 adView) {
    }

    public void e(c_2 adView) {
    }
}
