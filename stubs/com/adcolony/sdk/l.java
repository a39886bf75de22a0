/* Stand-in for the AdColony SDK: the reward listener (a(k) rewarded). */
package com.adcolony.sdk;

public interface l {

    void a(k reward);
}
