package com.talnero.paysdk.core.init;

import android.app.Application;

import com.talnero.paysdk.core.db.ExceptionDatabase;

/**
 * Sets up the pay SDK's parts that need the application: the cache of pay exceptions.
 */
public class ComponentInitializer {

    public static void initialize(Application application) {
        ExceptionDatabase.init(application);
    }
}
