/*
 * Reports the outcome of a config pull as a CFG_PullResult event through ConfigEventSender. The
 * event carries the result, portal, network type and a bucketed duration. Any exception is
 * swallowed without logging.
 */
package app.stats2;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

import com.talnero.analytics.EventValues;
import com.talnero.common.assertions.Logger;
import com.talnero.net.NetworkInfoUtils;

public class CloudConfigStats {

    /**
     * 获取配置结果收集
     * @param costMills : 耗时以毫秒为单位传入
     */
    public static void reportPullResult(Context context, String result, String portal, long costMills) {
        try {
            //耗时以秒为单位
            float[] duration = {1, 2, 3, 4, 5, 6, 7, 8, 9,
                    10, 11, 12, 13 ,14,15, 20, 30, 50};

            // Durations below zero or above 120000 ms (two minutes) are treated as invalid and
            // reported as "-1".
            if (costMills < 0 || costMills > 120000L) {
                costMills = -1;
            }

            HashMap<String, String> statsInfo = new LinkedHashMap<>();

            statsInfo.put("result", result);
            statsInfo.put("portal", portal);
            statsInfo.put("network", EventValues.getNetworkValue(NetworkInfoUtils.getNetworkInfo(context)));
            // Long division truncates the time to whole seconds before bucketing against the
            // second-based bounds above; for example, 2500 ms becomes 2.
            statsInfo.put("duration", costMills == -1 ? "-1" : EventValues.getDurationScope((costMills / 1000), duration));

            Logger.debug("CloudConfigStats","collectPullResult: "+ statsInfo.toString());

            sendStats(context,"CFG_PullResult", statsInfo);

        } catch (Exception e) {
        }
    }

    public static void sendStats(Context context, String eventId, HashMap<String, String> statsInfo) {
        ConfigEventSender.send(context, eventId, statsInfo);
    }

}
