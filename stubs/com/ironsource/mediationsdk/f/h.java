/*
 * Stand-in for the IronSource SDK: the rewarded video listener. a(id) loaded, a(id, error) load
 * failed, b(id) opened, b(id, error) show failed, c(id) closed, d(id) clicked, e(id) rewarded.
 */
package com.ironsource.mediationsdk.f;

import com.ironsource.mediationsdk.d.b_2;

public interface h {

    void a(String placementId);

    void a(String placementId, b_2 error);

    void b(String placementId);

    void b(String placementId, b_2 error);

    void c(String placementId);

    void d(String placementId);

    void e(String placementId);
}
