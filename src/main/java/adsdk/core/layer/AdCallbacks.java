/*
 * Each notify method captures its arguments and posts a single listener call to the main looper's
 * queue. It returns at once, and the listener runs later, even when the caller is already on the
 * main thread.
 */
package adsdk.core.layer;

import android.os.Handler;
import android.os.Looper;

import com.talnero.ads.base.AdError2;
import com.talnero.ads.facade.AdLoadListener;
import com.talnero.ads.facade.AdResponse;
import com.talnero.ads.facade.FullScreenAdListener;

/**
 * Calls the game's listeners on the main thread, in the order of the calls; a null listener is
 * skipped.
 */
public class AdCallbacks {

    public static void notifyLoadFailed(final AdLoadListener listener, final String unitId, final AdError2 error) {
        if (listener != null) {
            post(() -> listener.onAdError(unitId, error));
        }
    }

    /**
     * The response is passed as the same object, not a copy, and is read only when the posted call
     * runs.
     */
    public static void notifyLoaded(final AdLoadListener listener, final String unitId, final AdResponse response) {
        if (listener != null) {
            post(() -> listener.onAdLoaded(unitId, response));
        }
    }

    public static void notifyShowFailed(final FullScreenAdListener listener, final String unitId, final AdError2 error) {
        if (listener != null) {
            post(() -> listener.onAdFailed(unitId, error));
        }
    }

    public static void notifyShown(final FullScreenAdListener listener, final String unitId, final String adProvider) {
        if (listener != null) {
            post(() -> listener.onAdShown(unitId, adProvider));
        }
    }

    public static void notifyClicked(final FullScreenAdListener listener, final String unitId, final String adProvider) {
        if (listener != null) {
            post(() -> listener.onAdClicked(unitId, adProvider));
        }
    }

    public static void notifyRewarded(final FullScreenAdListener listener, final String unitId, final String adProvider) {
        if (listener != null) {
            post(() -> listener.onAdRewarded(unitId, adProvider));
        }
    }

    /**
     * hasRewarded is passed on as given; nothing here checks it against an earlier notifyRewarded.
     */
    public static void notifyClosed(final FullScreenAdListener listener, final String unitId, final String adProvider, final boolean hasRewarded) {
        if (listener != null) {
            post(() -> listener.onAdClosed(unitId, adProvider, hasRewarded));
        }
    }

    /**
     * Each call makes a new Handler, but all of them feed the one main looper queue, which is what
     * keeps the posting order.
     */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
