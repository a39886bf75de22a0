/*
 * Builds the collector list Stats.init uses: one StatsDispatcher, created after setting a fixed
 * user id, the device data provider class and an event handler. The dispatcher is also registered
 * as the global listener. Any exception is swallowed, and whatever was added to the list by then
 * is returned.
 */
package com.talnero.analytics;

import android.content.Context;

import app.stats3.StatsDispatcher;
import app.stats3.StatsListener;
import com.talnero.app.DefaultReceiver;
import com.talnero.stats.EventManager;
import com.talnero.tracking.device.DataProviderConfig;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsCollectorsFactory implements CollectorsFactory {
    @Override
    public List<StatsListener> createCollectors(Context context) {
        List<StatsListener> list = new ArrayList<>();
        try {
            StatsDispatcher.setUserId("SDK-TEST");
            DataProviderConfig.dataProvider = DefaultReceiver.class;
            EventManager.register(new AnalyticsEventHandler());
            StatsDispatcher dispatcher = new StatsDispatcher(context, null, true, true);
            list.add(dispatcher);
            StatsDispatcher.setListener(dispatcher);
        } catch (Exception e) {
        }
        return list;
    }
}
