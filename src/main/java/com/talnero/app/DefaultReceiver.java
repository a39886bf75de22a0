package com.talnero.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lannerex.LannerexReceiver;

/** The event engine's data provider: a connectivity change may start the lannerex upload. */
public class DefaultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new LannerexReceiver().trigger(context, intent);
    }
}
