package com.talnero.paysdk.core.stats;

import android.content.Context;

import com.talnero.common.cache.GlobalStore;
import com.talnero.paysdk.pay.entry.SPInitInterface;
import com.talnero.paysdk.session.InitInterfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay stats go to the host's SPInitInterface.onEvent, the event name being the stat's type and
 * its path a param; while no interface is set they are dropped.
 */
public class StatsCollector {

    private static final StatsCollector instance = new StatsCollector();

    public static StatsCollector getInstance() {
        return instance;
    }

    public void collect(String eventType, String path, Map<String, String> extras) {
        collect(GlobalStore.getContext(), eventType, path, extras);
    }

    public void collect(Context context, String eventType, String path, Map<String, String> extras) {
        SPInitInterface initInterface = InitInterfaceHolder.getInstance().getInitInterface();
        if (initInterface == null) {
            return;
        }
        HashMap<String, String> params = extras != null ? new HashMap<>(extras) : new HashMap<String, String>();
        params.put("path", path);
        initInterface.onEvent(context, eventType, params);
    }
}
