/* Stand-in for the IronSource SDK: the banner listener. a() loaded, a(error) load failed, b() clicked. */
package com.ironsource.mediationsdk.f;

import com.ironsource.mediationsdk.d.b_2;

public interface a_2 {

    void a();

    void a(b_2 error);

    void b();
}
