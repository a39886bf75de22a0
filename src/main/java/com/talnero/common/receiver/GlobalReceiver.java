/*
 * Turns system broadcasts into analytics. Each action is mapped to a short name, and the power,
 * screen, user-present, package and mount names each report one "background" event. All other
 * names are ignored.
 */
package com.talnero.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnero.stats.EventManager;
import com.talnero.common.assertions.Logger;
import com.talnero.action.ActionMapper;

public class GlobalReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Logger.debug("GlobalReceiver", "onReceive:" + action);
            // The check above excludes null only, so this one also drops an empty action.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (ActionMapper.map(action)) {
                // All of these cases fall through to the single report below, including the mount
                // cases after the blank line.
                case "PowerConnected":
                case "UserPresent":
                case "ScreenOff":
                case "ScreenOn":
                case "PackageAdded":
                case "PackageReplaced":
                case "PackageRemoved":

                case "Mounted":
                case "Unmounted":
                    EventManager.getInstance().report("background");
                    return;
                default:
            }
        }
    }
}
