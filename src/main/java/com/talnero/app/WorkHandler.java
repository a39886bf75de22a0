package com.talnero.app;

import android.content.Context;
import android.content.Intent;

/** A piece of background work that a service runs for an intent. */
public interface WorkHandler {
    int handleWork(Context context, Intent intent, String source);
}
