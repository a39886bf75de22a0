/*
 * start puts the action's enum name into the intent's "action" extra and enqueues it without
 * repeat. onHandleWork reads that name back and acts only on LannerexUpload, passing the intent to
 * LannerexHandler inside a TaskRunner task. Any other action, or none, is only logged.
 */
package com.talnero.app;

import android.content.Context;
import android.content.Intent;

import com.talnero.common.assertions.Logger;
import com.talnero.common.services.BackgroundService;
import com.talnero.common.utils.TaskRunner;

import app.lannerex.LannerexHandler;

/** Runs the SDK's one-off background actions on a worker. */
public class DefaultService extends BackgroundService {

    private static final int JOB_ID = 1003;

    public enum ServiceAction {
        LannerexUpload
    }

    public static void start(Context context, ServiceAction action) {
        // false means the work is not enqueued again after it runs, so each start runs the action
        // once.
        enqueueWork(context, DefaultService.class, JOB_ID, new Intent().putExtra("action", action.name()), false);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        // A null intent gives a null action, which matches no case below.
        final String action = intent == null ? null : intent.getStringExtra("action");
        Logger.debug("DefaultService", "#onHandleWork " + action);
        // Calling equals on the constant keeps a null action from throwing.
        if (ServiceAction.LannerexUpload.name().equals(action)) {
            // The task keeps the application context, not the service.
            final Context context = getApplicationContext();
            TaskRunner.exec(new TaskRunner.NamedTask("DefaultService." + action) {
                @Override
                public void execute() {
                    new LannerexHandler().handleWork(context, intent, action);
                }
            });
        }
    }
}
