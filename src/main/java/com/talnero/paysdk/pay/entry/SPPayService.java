/*
 * Static entry points the host calls. init starts the pay session with the ad app id,
 * setInitInterface hands over the sink for events and device data, and setBuildType picks the
 * servers by setting ApiUrlBuilder's shared build type.
 */
package com.talnero.paysdk.pay.entry;

import android.app.Application;

import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.paysdk.session.InitInterfaceHolder;
import com.talnero.paysdk.session.PaySessionManager;

/**
 * The pay SDK's entry for the host. setBuildType may run before init.
 */
public class SPPayService {

    public static void init(Application application, String adAppId) {
        PaySessionManager.getInstance().initWithAdAppId(application, adAppId);
    }

    public static void setInitInterface(SPInitInterface initInterface) {
        InitInterfaceHolder.getInstance().setInitInterface(initInterface);
    }

    public static void setBuildType(SPBuildType buildType) {
        // Only sets the shared static, which is why it can run before init; later getBaseUrl calls
        // see the new type.
        ApiUrlBuilder.setBuildType(buildType);
    }
}
