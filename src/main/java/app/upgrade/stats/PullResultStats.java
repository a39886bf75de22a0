/*
 * Turns the outcome of a config pull into a "CFG_PullResult" event with result code, network type
 * and a bucketed duration, and hands the event to StatsHelper.
 */
package app.upgrade.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

import com.talnero.analytics.EventValues;
import com.talnero.common.assertions.Logger;
import com.talnero.net.NetworkInfoUtils;

public class PullResultStats {
    /**
     * 统计拉取配置的结果
     *
     * @param context
     * @param result       结果
     * @param cost         耗时
     */
    public static void collectPullResult(Context context, String result, long cost) {
        try {
            float[] costDataSplit = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 30, 50};
            // cost is in milliseconds; a negative value or one over 120000 is reported as "-1"
            // instead of a bucket.
            if (cost < 0 || cost > 120000) {
                // 对于大于2分钟的数值，归档为-1
                cost = -1;
            }
            // LinkedHashMap keeps the keys in insertion order in the log line and in the event.
            HashMap<String, String> properties = new LinkedHashMap<>();
            properties.put("result", result);
            properties.put("network", EventValues.getNetworkValue(NetworkInfoUtils.getNetworkType(context)));
            // Integer division to whole seconds happens before bucketing, e.g. 2500 ms becomes 2
            // and 999 ms becomes 0.
            properties.put("duration", cost == -1 ? "-1" : EventValues.getRangeValue(cost / 1000, costDataSplit));

            Logger.debug("HttpRequestStats", "collectPullResult: " + properties.toString());

            reportPullResult(context, "CFG_PullResult", properties);
        } catch (Exception ignore) {
            //ignore 异常不抛出
        }
    }

    public static void reportPullResult(Context context, String name, HashMap<String, String> properties) {
        StatsHelper.report(context, name, properties);
    }

}
