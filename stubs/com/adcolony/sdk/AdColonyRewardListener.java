/* Stand-in for the AdColony SDK: the reward listener. */
package com.adcolony.sdk;

public interface AdColonyRewardListener {

    void onReward(AdColonyReward reward);
}
