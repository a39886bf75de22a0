/*
 * Keeps one process-wide repeating timer that reports a "background" event through the event
 * manager while at least one connection is tracked. Callers get the shared instance, then call
 * start to reschedule it and stop to cancel it, and both methods change the same timer and task
 * fields.
 */
package com.talnero.common.analytics;

import com.talnero.stats.EventManager;
import com.talnero.stats.connection.ConnectionTracker;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundTimer {
    /**
     * This field is volatile so that the double-checked creation in getInstance hands other
     * threads a fully built object.
     */
    private  static  volatile  BackgroundTimer instance;
    /**
     * Delays are in milliseconds: the first run comes 2000 ms after start, then one run every
     * 20000 ms.
     */
    private int initialDelay = 2000;
    private int period = 20000;
    private Timer timer;
    private TimerTask timerTask;

    private BackgroundTimer(){
    }


    public static BackgroundTimer getInstance(){
        if(instance == null){
            synchronized (BackgroundTimer.class){
                if(instance == null){
                    instance = new BackgroundTimer();
                }
            }
        }
        return instance;
    }

    private void reportBackground() {
        ConnectionTracker tracker = ConnectionTracker.getInstance();
        int connectionCount = tracker.getConnectionCount();
        if (connectionCount == 0) {
            return;
        }
        EventManager.getInstance().report("background");
    }

    public void start() {
        // Any earlier schedule is cancelled first, so repeated start calls leave one timer running
        // instead of stacking several.
        stop();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Catching here keeps one failed report from ending the Timer thread, which would
                // stop every later run.
                try {
                    reportBackground();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, initialDelay, period);
    }

    public void stop() {
        if(timer==null&&timerTask==null)
            return;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
    }
}
