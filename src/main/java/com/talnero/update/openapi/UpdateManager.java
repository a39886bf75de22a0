package com.talnero.update.openapi;

import android.app.Activity;
import android.content.Context;

import app.update.flow.UpdateConfig;

/**
 * The update module's entry for the host and the assistive touch: whether an update is offered,
 * the manual check, and the activity the update dialog is shown on.
 */
public class UpdateManager {

    /**
     * Every outcome arrives through onError with one of these codes: 1001 already the newest
     * version or a game level is running; 1002 downloaded; 1004 the upgrade request failed; 1005
     * the dialog cannot show; 1006 the download failed; 1007 the download was cancelled; 1008 the
     * dialog was dismissed; 3003 the partner store was opened.
     */
    public interface UpdateCallback {
        void onError(int errorCode, String extraMessage);
    }

    public static boolean needUpdate(Context context) {
        return UpdateConfig.isUpgrade();
    }

    /**
     * Checks against the cached upgrade answer. When nothing is cached yet, it asks the upgrade
     * server first and then checks, so the first tap does not answer 1001 by default.
     */
    public static void manualUpdate(Context context, UpdateCallback callback) {
        if (UpdateConfig.getConfigJson() == null) {
            UpdateConfig.callback = callback;
            UpdateConfig.requestConfigAsync(true);
            return;
        }
        UpdateConfig.startWithCallback(context, callback);
    }

    public static Activity getHostActivity() {
        return UpdateZygoteProvider.getHostActivity();
    }
}
