/* Stand-in for the AdColony SDK: a request's ad options. */
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
