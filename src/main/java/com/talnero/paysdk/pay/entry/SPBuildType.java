package com.talnero.paysdk.pay.entry;

/**
 * The pay servers to use. Saved and restored by name, so toString must stay the constant's name.
 */
public enum SPBuildType {
    Test,
    Prod
}
