// Stand-in for AppLovin MAX's reward (the ad network is not rebuilt): the amount granted.
package com.applovin.mediation;

public class MaxReward {
    private final int amount;

    public MaxReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
