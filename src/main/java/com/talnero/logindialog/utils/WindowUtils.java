package com.talnero.logindialog.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by the SDK's dialogs.
 */
public class WindowUtils {

    /**
     * Spreads the window over the whole game screen, so a tap beside the panel reaches bg_frame,
     * and hides the system bars as the game does. flags are further View.SYSTEM_UI_FLAG_* bits; 0
     * adds none.
     */
    public static void applyWindowStyle(Window window, int flags) {
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | flags);
    }
}
