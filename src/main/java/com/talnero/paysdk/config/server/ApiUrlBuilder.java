package com.talnero.paysdk.config.server;

import com.talnero.paysdk.pay.entry.SPBuildType;

/**
 * Base URLs of the pay servers per build type. Until a build type is set (the Debug environment
 * never sets one), the Test servers are used.
 */
public class ApiUrlBuilder {

    /**
     * The Test build's pay gateway; a host may point it at its own server.
     */
    public static String testGatewayUrl = "https://pay-gateway-test.example/";

    private static final String PROD_GATEWAY_URL = "https://pay-gateway.example/";
    private static final String TEST_CASHIER_URL = "https://pay-cashier-test.example/";
    private static final String PROD_CASHIER_URL = "https://pay-cashier.example/";

    private static SPBuildType buildType;

    /**
     * Null until set.
     */
    public static SPBuildType getBuildType() {
        return buildType;
    }

    public static void setBuildType(SPBuildType type) {
        buildType = type;
    }

    public static String getBaseUrl(ServerType serverType) {
        return build(serverType, buildType);
    }

    public static String build(ServerType serverType, SPBuildType type) {
        boolean prod = type == SPBuildType.Prod;
        if (serverType == ServerType.CashierUrl) {
            return prod ? PROD_CASHIER_URL : TEST_CASHIER_URL;
        }
        return prod ? PROD_GATEWAY_URL : testGatewayUrl;
    }
}
