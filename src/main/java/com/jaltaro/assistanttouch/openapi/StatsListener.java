/*
 * Callback that receives analytics events, each as a context, an event id and string details.
 */
package com.jaltaro.assistanttouch.openapi;

import android.content.Context;

import java.util.HashMap;

public interface StatsListener {
    void onEvent(Context context, String eventId, HashMap<String, String> infoMap);
}
