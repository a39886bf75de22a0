package com.talnero.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.talnero.common.assertions.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Task's execute() on a worker thread, then its callback(Exception) on the main thread with
 * what execute threw (null when it returned). A NamedTask runs on the worker only; a Callback
 * (TaskCallback, CallbackTask) runs its callback on the main thread only. The runners exec,
 * execute, submit, run, runAsync, runTask and runCallback are one and the same.
 */
public final class TaskRunner {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaskRunner");
        thread.setDaemon(true);
        return thread;
    });

    public abstract static class Task {
        public final Object token;

        public Task() {
            this(null);
        }

        public Task(Object token) {
            this.token = token;
        }

        public void execute() throws Exception {
        }

        public void callback(Exception e) {
        }
    }

    /** A task with a name, run on a worker only. */
    public abstract static class NamedTask extends Task {
        public NamedTask(String name) {
            super(name);
        }
    }

    /** A task whose callback runs on the main thread only. */
    public abstract static class Callback extends Task {
    }

    public abstract static class TaskCallback extends Callback {
    }

    public abstract static class CallbackTask extends Callback {
    }

    /** execute() on a worker, then callback(Exception) on the main thread. */
    public abstract static class Job extends Task {
    }

    public static void exec(Task task) {
        execute(task, 0L, 0L);
    }

    public static void execute(Task task) {
        execute(task, 0L, 0L);
    }

    public static void submit(Task task) {
        execute(task, 0L, 0L);
    }

    public static void run(Task task) {
        execute(task, 0L, 0L);
    }

    public static void runAsync(Task task) {
        execute(task, 0L, 0L);
    }

    public static void runTask(Task task) {
        execute(task, 0L, 0L);
    }

    public static void runCallback(Task task) {
        execute(task, 0L, 0L);
    }

    public static void execDelayed(Task task, long delayMillis) {
        execute(task, delayMillis, 0L);
    }

    /**
     * Runs execute() after delay ms on a worker and the callback interval ms after it on the main
     * thread; a Callback only gets its callback, delay + interval ms from now.
     */
    public static void execute(final Task task, final long delay, final long interval) {
        if (task instanceof Callback) {
            postCallback(task, null, delay + interval);
            return;
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    if (delay > 0) {
                        Thread.sleep(delay);
                    }
                    task.execute();
                } catch (Exception e) {
                    Logger.debug("TaskRunner", task.token + " execute failed: " + e);
                    error = e;
                }
                if (!(task instanceof NamedTask)) {
                    postCallback(task, error, interval);
                }
            }
        });
    }

    private static void postCallback(final Task task, final Exception error, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                task.callback(error);
            }
        }, delay);
    }
}
