/*
 * Holds one process-wide StatsListener and forwards each event to it. Events reported before init,
 * or after init with null, are dropped.
 */
package app.upgrade.stats;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import com.jaltaro.assistanttouch.openapi.StatsListener;

public class StatsHelper {

    private static String logTag = "Update.StatsHelper";
    public static StatsListener listener;

    /**
     * Replaces any listener set earlier.
     */
    public static void init(StatsListener myListener) {
        Log.d(logTag, String.format("#init TIMESTAMP[%s]", System.currentTimeMillis()));
        listener = myListener;
    }

    public static void report(Context context, String eventName, HashMap<String, String> properties) {
        if (null != listener) {
            listener.onEvent(context, eventName, properties);
        }
    }
}
