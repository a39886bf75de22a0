/*
 * Stand-in for the IronSource SDK: the interstitial listener. a(id) ready, a(id, error) load
 * failed, b(id) opened, b(id, error) show failed, c(id) closed, d(id) clicked.
 */
package com.ironsource.mediationsdk.f;

import com.ironsource.mediationsdk.d.b_2;

public interface g {

    void a(String placementId);

    void a(String placementId, b_2 error);

    void b(String placementId);

    void b(String placementId, b_2 error);

    void c(String placementId);

    void d(String placementId);
}
