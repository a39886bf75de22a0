/* Stand-in for the Facebook Audience Network SDK: a rewarded video's listener. */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
