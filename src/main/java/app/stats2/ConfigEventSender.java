package app.stats2;

import android.content.Context;

import com.talnero.analytics.Stats;

import java.util.HashMap;

/**
 * Sends the cloud config events to the analytics collectors.
 */
public class ConfigEventSender {

    public static void send(Context context, String eventId, HashMap<String, String> params) {
        Stats.onEvent(context, eventId, params);
    }
}
