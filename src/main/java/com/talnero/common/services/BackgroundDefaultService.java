/*
 * Runs background work that starts the shared BackgroundTimer and stops it when the service is
 * destroyed. start enqueues work under job id 1002, and onHandleWork runs a LannerexTask, whose
 * static flag lets one run proceed at a time. onCreate starts a HandlerThread whose looper backs
 * workerHandler; onStartCommand passes each command to the superclass on that thread, and
 * onDestroy clears its queue and quits it, or sets quitRequested so the thread quits itself once
 * ready. The workerThread monitor guards handler creation and quitRequested.
 */
package com.talnero.common.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.talnero.app.WorkHandler;
import com.talnero.common.analytics.BackgroundTimer;
import com.talnero.common.assertions.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class BackgroundDefaultService extends BackgroundService {
    private static String logTag = "Back_DefaultService";

    /**
     * Any failure while enqueueing is swallowed, so the caller gets no sign that scheduling
     * failed.
     */
    public static final void start(Context context) {
        try {
            Logger.debug(logTag, "start() background service ");
            BackgroundService.enqueueWork(context, BackgroundDefaultService.class, jobId, new Intent(), true);
        } catch (Throwable e) {
        }
    }
    /**
     * intervalMillis is 180000 ms, i.e. three minutes.
     */
    @Override
    protected long getWorkIntervalMillis() {
        return intervalMillis;
    }

    @Override
    protected boolean allowsConcurrentWork() {
        return false;
    }   

    /**
     * Volatile because onLooperPrepared sets it on the worker thread while onStartCommand reads it
     * outside the lock.
     */
    private volatile Handler workerHandler;
    private HandlerThread workerThread;
    /**
     * Set by onDestroy when no handler exists yet, read by onLooperPrepared under the same lock.
     */
    private boolean quitRequested;
    private static int jobId = 1002;
    private static int intervalMillis = 180000;

    public static class LannerexTask implements WorkHandler {
        private static final AtomicBoolean running = new AtomicBoolean(false);

        /**
         * context and source are unused; the whole work is starting the shared BackgroundTimer.
         */
        private void runLannerexWork(Context context, String source) {
            Logger.debug(logTag, "begin lannerex work!");
            BackgroundTimer.getInstance().start();
        }
        @Override
        public int handleWork(Context context, Intent intent, String source){
            // The flag is static, so only one run proceeds across all instances; an overlapping
            // call returns 0 without doing any work.
            // another run is already in progress
            if (!running.compareAndSet(false, true))
                return 0;
            try {
                runLannerexWork(context, source);
            } catch (Throwable th) { }
            // Reached even when the work throws, because the Throwable is swallowed above, so the
            // flag is released.
            running.set(false);
            return 0;
        }
    }


    @Override
    protected void onHandleWork(Intent intent) {
        try {
            Logger.debug(logTag, "onHandleWork");
            new LannerexTask().handleWork(this, intent, "background");
        } catch(Throwable th) { 
            Logger.error(logTag, "onStartCommand(), BackgroundDefaultService e = " + th.toString());
        }
    }
    

    @Override
    public void onCreate() {
        Logger.debug(logTag, "onCreate()");
        super.onCreate();
        workerThread = new HandlerThread("BackgroundDefaultService") {
            @Override
            protected void onLooperPrepared() {
                Looper looper = getLooper();
                synchronized(workerThread) {
                    // onStartCommand may already have built a handler on this looper, so one is
                    // made only if missing.
                    if (workerHandler == null) {
                        workerHandler = new Handler(looper);
                    }
                    // onDestroy came before the looper was ready, so the quit is posted to run on
                    // this thread.
                    if (quitRequested) {
                        workerHandler.post(new Runnable() {
                            public void run() {
                                quit();
                            }
                        });
                        return;
                    }
                }
                Logger.debug(logTag, "onLooperPrepared end");
            }
        };
        workerThread.start();
    }

    @Override
    public void onDestroy() {
        Logger.debug(logTag, "onDestroy()");
        super.onDestroy();        
        synchronized (workerThread) {
            BackgroundTimer.getInstance().stop();
            if (workerHandler != null) {
                // Pending posted commands are dropped so the posted quit is the next message the
                // thread handles.
                workerHandler.removeCallbacksAndMessages(null);
                workerHandler.post(new Runnable() {
                    public void run() {
                        try {
                            workerThread.quit();
                        } catch (Exception e) {
                            Logger.error(logTag, "onDestroy looper quit e = " + e.toString());
                        }
                    }
                });

            } else {
                // No handler yet means the looper is not prepared; onLooperPrepared will see this
                // flag and quit.
                quitRequested = true;
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Logger.debug(logTag, "onStartCommand");
        // A command that arrives before onLooperPrepared waits for the looper (getLooper blocks
        // until it exists), so it is forwarded to super too.
        synchronized (workerThread) {
            if (workerHandler == null) {
                workerHandler = new Handler(workerThread.getLooper());
            }
        }
        if (workerHandler != null) {
            workerHandler.post(new Runnable() {
                    public void run() {
                        // The superclass handles the command on the worker thread; its return
                        // value is discarded.
                        BackgroundDefaultService.super.onStartCommand(intent, flags, startId);
                    }
            });
        }
        // Only this value reaches the system: START_NOT_STICKY on API 26 and above, otherwise
        // START_REDELIVER_INTENT so a killed process gets the intent again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return START_NOT_STICKY;
        } else {
            return START_REDELIVER_INTENT;
        }
    }    
}
