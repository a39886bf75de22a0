/*
 * Runs one stats dispatch per work request, guarded by a static flag shared by all instances so
 * that a call arriving while another runs returns at once instead of overlapping. handleWork
 * claims the flag, runs a synchronous StatsDispatcher dispatch for the task id, then releases the
 * flag; it returns 0 in every case.
 */
package app.lannerex;

import android.content.Context;
import android.content.Intent;

import app.stats3.StatsDispatcher;
import com.talnero.analytics.Stats;
import com.talnero.app.WorkHandler;
import com.talnero.common.assertions.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class LannerexHandler implements WorkHandler {
    private final static AtomicBoolean running = new AtomicBoolean(false);

    private void runLannerex(Context context, String taskId) {
        Logger.debug("LannerexHandler", "begin lannerex work!");
        // When the synchronous dispatch returns false there is nothing to send, so the 30 second
        // hold below is skipped.
        if (!Stats.syncDispatch(context, StatsDispatcher.class, taskId)) {
            Logger.debug("LannerexHandler", "do not need dispatch!");
            return;
        }
        try {
            // Keeps the running flag held for 30 seconds after a dispatch, so work requests in
            // that window are dropped; an interrupt ends the hold early.
            Thread.sleep(30000);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public int handleWork(Context context, Intent intent, String taskId) {
        if (!running.compareAndSet(false, true)) {
            return 0;
        }
        try {
            runLannerex(context, taskId);
        } catch (Throwable e) {
        }
        // The catch-all above means this reset is reached even when runLannerex throws.
        running.set(false);
        return 0;
    }
}
