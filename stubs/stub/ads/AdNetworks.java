/*
 * Test control shared by the stand-ins of the ad networks' SDKs (Facebook Audience Network,
 * AdColony, AdMob, AppLovin, Fyber, MoPub, IronSource, Unity Ads). Every load fills unless a test
 * set its placement/zone/unit id to no-fill or error here; the stand-ins record each SDK start
 * ("network" or "network/appKey") and each show ("network/unitId"), and call back on the main
 * thread as the real SDKs do. Nothing is ever clicked in the stand-ins.
 */
package stub.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdNetworks {

    /** What a load of a unit gives. */
    public enum Result {
        FILL, NO_FILL, ERROR
    }

    private static final Map<String, Result> results = new ConcurrentHashMap<>();

    /** SDK starts, in order: "network" or "network/appKey". */
    public static final List<String> starts = new CopyOnWriteArrayList<>();

    /** Shows (full-screen shows and banners put on screen), in order: "network/unitId". */
    public static final List<String> shows = new CopyOnWriteArrayList<>();

    private AdNetworks() {
    }

    /** Every later load of this unit is not filled. */
    public static void noFill(String unitId) {
        results.put(unitId, Result.NO_FILL);
    }

    /** Every later load of this unit fails with the SDK's network error. */
    public static void error(String unitId) {
        results.put(unitId, Result.ERROR);
    }

    /** Every unit fills again; the records are cleared. */
    public static void reset() {
        results.clear();
        starts.clear();
        shows.clear();
    }

    public static Result result(String unitId) {
        Result result = unitId == null ? null : results.get(unitId);
        return result == null ? Result.FILL : result;
    }

    public static void started(String network, String appKey) {
        starts.add(appKey == null ? network : network + "/" + appKey);
    }

    public static void shown(String network, String unitId) {
        shows.add(network + "/" + unitId);
    }

    /** Runs the callback on the main thread, after the caller returns. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
