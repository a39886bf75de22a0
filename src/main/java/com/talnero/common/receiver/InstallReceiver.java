package com.talnero.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnero.common.assertions.Preferences;

/**
 * Hears the SDK's own broadcast and keeps its "h" extra (the server environment the requests
 * read) in the preferences file named by that broadcast's action.
 */
public class InstallReceiver extends BroadcastReceiver {

    private final Context context;

    public InstallReceiver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (!intent.hasExtra("h")) {
            return;
        }
        new Preferences(context, intent.getAction()).putString("h", intent.getStringExtra("h"));
    }
}
