/*
 * Starts the LannerexUpload service action when a network is available and at least three hours
 * have passed since the last recorded start, then stores the current time as the new last start.
 */
package app.lannerex;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.talnero.app.DefaultService;
import com.talnero.lannerex.config.UploadTimer;
import com.talnero.common.assertions.Logger;
import com.talnero.net.NetworkInfoUtils;

public class LannerexReceiver {
    public static void init() {

    }

    public void trigger(Context context, Intent intent) {
        Pair<Boolean, Boolean> pair = NetworkInfoUtils.getNetworkStatus(context);
        // Returns when both network-status flags are false.
        if (!pair.first && !pair.second) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - UploadTimer.getLastTime();
        // 3 * 60 * 60 * 1000 = 10,800,000 ms, three hours; the absolute value also blocks a run
        // when the stored time lies ahead of the clock.
        if (Math.abs(delta) < 3 * 60 * 60 * 1000) {
            Logger.debug("LannerexHandler", "can not use lannerex in default time!");
            return;
        }

        DefaultService.start(context, DefaultService.ServiceAction.LannerexUpload);
        // Early returns leave the stored time untouched, so only an actual start moves the window.
        UploadTimer.setLastTime(currentTime);
    }
}
