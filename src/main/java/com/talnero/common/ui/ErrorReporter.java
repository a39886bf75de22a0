package com.talnero.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talnero.common.cache.GlobalStore;

/**
 * Toasts from any thread: each call is posted to the main thread and shown with the context kept
 * in GlobalStore. The int is a Toast length (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
 */
public final class ErrorReporter {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final String message, final int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = GlobalStore.getContext();
                Toast.makeText(context, message, duration).show();
            }
        });
    }

    public static void showToast(int resId, int duration) {
        showToast(GlobalStore.getContext().getString(resId), duration);
    }

    public static void show(String message, int duration) {
        showToast(message, duration);
    }

    public static void showMessage(String message, int duration) {
        showToast(message, duration);
    }

    public static void report(String message, int duration) {
        showToast(message, duration);
    }
}
