/*
 * Build environments the SDK can run in: debug, test or production.
 */
package com.talnero.aggregationsdk;

/**
 * 当前SDK所处的环境判断
 */
public enum BuildEnv {
    Debug("debug"),
    Test("Test"),
    Prod("Prod");

    BuildEnv(String label) {
    }
}
