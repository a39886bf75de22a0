package com.talnero.analytics;

import android.content.Context;

import com.talnero.common.assertions.Logger;
import com.talnero.config.CloudConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.stats3.StatsListener;

/**
 * Fans events out to the collectors its factory created. Random and high-random events are
 * sampled at the percentages of the cloud config's upload_event_config (random_rate,
 * high_random_rate); a special event goes to the collectors of one class only. Events sent before
 * init have no collector to reach and are dropped.
 */
public final class Stats {

    private static final List<StatsListener> collectors = new CopyOnWriteArrayList<>();
    private static final Random random = new Random();

    public static void init(Context context, CollectorsFactory factory, String appId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        for (StatsListener collector : factory.createCollectors(context)) {
            collector.init(context, params);
            collectors.add(collector);
        }
    }

    public static void onEvent(Context context, String eventId) {
        for (StatsListener collector : collectors) {
            if (collector.getEnabled()) {
                collector.logEvent(context, eventId, null);
            }
        }
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        for (StatsListener collector : collectors) {
            if (collector.getEnabled()) {
                collector.logEventWithParams(context, eventId, params);
            }
        }
    }

    public static void onRandomEvent(Context context, String eventId, HashMap<String, String> params) {
        if (sampled("random_rate", 10)) {
            onEvent(context, eventId, params);
        }
    }

    public static void onHighRandomEvent(Context context, String eventId, HashMap<String, String> params) {
        if (sampled("high_random_rate", 50)) {
            onEvent(context, eventId, params);
        }
    }

    public static void onSpecialEvent(Context context, String eventId, HashMap<String, String> params, Class<?> collectorClass) {
        for (StatsListener collector : collectors) {
            if (collector.getEnabled() && collector.getClass() == collectorClass) {
                collector.logEventWithParams(context, eventId, params);
            }
        }
    }

    /**
     * Uploads what the collectors of that class hold, blocking; false when they hold nothing.
     */
    public static boolean syncDispatch(Context context, Class<?> collectorClass, String taskId) {
        boolean dispatched = false;
        for (StatsListener collector : collectors) {
            if (collector.getClass() == collectorClass && collector.getStatus(context) > 0) {
                Logger.debug("Stats", "#syncDispatch " + taskId);
                collector.flush();
                dispatched = true;
            }
        }
        return dispatched;
    }

    private static boolean sampled(String rateKey, int defaultPercent) {
        return random.nextInt(100) < CloudConfigManager.getInstance().getInt(rateKey, defaultPercent);
    }
}
