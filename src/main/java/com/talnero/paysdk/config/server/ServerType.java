package com.talnero.paysdk.config.server;

/**
 * The pay servers: the REST gateway and the cashier's web pages.
 */
public enum ServerType {
    GateWay,
    CashierUrl
}
