/*
 * Stand-in for the AdColony SDK: an interstitial. a() shows it: on the main thread, opened, then
 * for a rewarded ad the reward listener's reward, then closed. d() tells whether it expired.
 */
package com.adcolony.sdk;

import stub.ads.AdNetworks;

public class i {

    private final String zoneId;
    private final j listener;
    private final boolean rewarded;
    private boolean shown;

    i(String zoneId, j listener, boolean rewarded) {
        this.zoneId = zoneId;
        this.listener = listener;
        this.rewarded = rewarded;
    }

    public boolean a() {
        if (shown) {
            return false;
        }
        shown = true;
        AdNetworks.shown("adcolony", zoneId);
        AdNetworks.post(() -> listener.b(this));
        AdNetworks.post(() -> {
            l rewardListener = AdColony.rewardListener;
            if (rewarded && rewardListener != null) {
                rewardListener.a(new k(1, "reward"));
            }
            listener.c(this);
        });
        return true;
    }

    public boolean d() {
        return false;
    }
}
