/*
 * enqueueWork copies the work intent, points it at the service class, adds the repeat flag and
 * starts the service. onStartCommand runs onHandleWork synchronously and, for repeating work,
 * posts a delayed start of the same intent on the main looper.
 */
package com.talnero.common.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talnero.common.assertions.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A started service that hands each start's intent to onHandleWork. Work enqueued as repeating is
 * enqueued again getWorkIntervalMillis() after it ran; while a work runs, another start is skipped
 * unless allowsConcurrentWork().
 */
public abstract class BackgroundService extends Service {

    private static final String EXTRA_REPEAT = "background_service_repeat";

    /**
     * This is set only by subclasses that refuse concurrent work, and only while their
     * onHandleWork runs.
     */
    private final AtomicBoolean working = new AtomicBoolean(false);

    public static void enqueueWork(Context context, Class<?> serviceClass, int jobId, Intent work, boolean repeat) {
        Intent intent = new Intent(work).setClass(context, serviceClass).putExtra(EXTRA_REPEAT, repeat);
        context.startService(intent);
    }

    protected abstract void onHandleWork(Intent intent);

    protected long getWorkIntervalMillis() {
        return 0L;
    }

    protected boolean allowsConcurrentWork() {
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When concurrency is allowed, the && stops before compareAndSet, so the flag is never
        // set.
        if (!allowsConcurrentWork() && !working.compareAndSet(false, true)) {
            Logger.debug("BackgroundService", "#onStartCommand skipped, work running");
            return START_NOT_STICKY;
        }
        try {
            onHandleWork(intent);
        } finally {
            // The flag is reset in finally, so an exception from onHandleWork does not block every
            // later start.
            working.set(false);
        }
        long interval = getWorkIntervalMillis();
        // A repeat needs a non-null intent, the repeat extra and a positive interval. The default
        // interval of 0 makes repeat do nothing; an interval of 60000 restarts the work after a
        // minute.
        if (intent != null && intent.getBooleanExtra(EXTRA_REPEAT, false) && interval > 0) {
            final Context context = getApplicationContext();
            // The copy keeps the repeat extra, so the next run schedules itself again.
            final Intent next = new Intent(intent);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startService(next);
                }
            }, interval);
        }
        // Not sticky, so the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and cannot be bound.
        return null;
    }
}
