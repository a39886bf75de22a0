/* Stand-in for the AdColony SDK: a reward. */
package com.adcolony.sdk;

/**
 * Keeps only the amount and name; the SDK's own reward class also reports whether the reward
 * succeeded and its zone id.
 */
public class AdColonyReward {

    private final int amount;
    private final String name;

    AdColonyReward(int amount, String name) {
        this.amount = amount;
        this.name = name;
    }

    public int getRewardAmount() {
        return amount;
    }

    public String getRewardName() {
        return name;
    }
}
