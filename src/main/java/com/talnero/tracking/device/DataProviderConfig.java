package com.talnero.tracking.device;

/** The receiver class that the event engine registers to hear of connectivity changes. */
public final class DataProviderConfig {

    public static Class<?> dataProvider;
}
