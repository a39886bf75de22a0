package com.talnero.paysdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, shown from the main thread.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
