/* Stand-in for the AdColony SDK: a reward (a() amount, b() name). */
package com.adcolony.sdk;

public class k {

    private final int amount;
    private final String name;

    k(int amount, String name) {
        this.amount = amount;
        this.name = name;
    }

    public int a() {
        return amount;
    }

    public String b() {
        return name;
    }
}
