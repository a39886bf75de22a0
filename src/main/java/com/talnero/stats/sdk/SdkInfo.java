package com.talnero.stats.sdk;

/** The SDK's version as the stats report it. */
public final class SdkInfo {

    public static String versionName = "1.2.6.0";
}
