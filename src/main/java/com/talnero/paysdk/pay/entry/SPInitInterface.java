package com.talnero.paysdk.pay.entry;

import android.content.Context;

import java.util.HashMap;

/**
 * Supplied by the host at init: the sink for pay events, and the device's id and location.
 */
public interface SPInitInterface {
    void onEvent(Context context, String eventName, HashMap<String, String> params);

    String getDeviceIdentification();

    String getLatitude();

    String getLongitude();
}
