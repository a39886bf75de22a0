/* Stand-in for the MoPub SDK: a rewarded video's reward. */
package com.mopub.common;

public class MoPubReward {

    private final boolean successful;

    public MoPubReward(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
