/*
 * Collects app events in memory and sends them in batches. A single instance holds the application
 * context, the app id, a session id with its start time and the current page name. sendEvent
 * stamps each event with the time, session and page and appends it to a pending list. flush copies
 * that list, wraps it with the app id and the static channel and user id, and hands it to the
 * registered AnalyticsEventHandler, dropping the sent events only when the handler returns true.
 * report does not upload itself but asks the StatsListener to flush on a TaskRunner worker, while
 * a SQLite table opened in init timestamps recorded event ids for shouldReport.
 */
package com.talnero.stats;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Pair;

import com.talnero.analytics.AnalyticsEventHandler;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.TaskRunner;
import com.talnero.tracking.device.DataProviderConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import android.content.BroadcastReceiver;

import app.events.EventsSchema;
import app.stats3.StatsListener;

/**
 * The lannerex event engine. It keeps a session, the page name and the events the collectors send,
 * and uploads them as one JSON batch to the stats server at uploadUrl through the registered
 * handler: on flush, and on report("background"). The events table of EventsSchema records when
 * an event id was reported, for shouldReport.
 */
public final class EventManager {

    /**
     * Public and mutable, and read at each flush, so a change applies to the next batch.
     */
    public static String uploadUrl = "https://stats.games.example/lannerex/upload";

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long REPORT_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final EventManager instance = new EventManager();
    /**
     * Static and set by register; while it is null, flush sends nothing and events stay pending.
     */
    private static AnalyticsEventHandler handler;
    private static StatsListener listener;
    private static String channel;
    private static String userId;

    /**
     * Guarded by its own lock rather than this, so sendEvent and flush don't wait on session or
     * page changes.
     */
    private final List<JSONObject> pending = new ArrayList<>();
    /**
     * Held for the whole of a flush so that two uploads never run at once; it is separate from
     * pending so sendEvent can still add events during an upload.
     */
    private final Object uploading = new Object();
    private Context context;
    private String appId;
    private SQLiteOpenHelper database;
    private String sessionId;
    private long sessionStart;
    private String pageName;

    private EventManager() {
    }

    public static EventManager getInstance() {
        return instance;
    }

    public static void register(AnalyticsEventHandler eventHandler) {
        handler = eventHandler;
    }

    public static void setListener(StatsListener statsListener) {
        listener = statsListener;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public void init(Context ctx, String appId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        init(ctx, params);
    }

    /**
     * Takes the app id from params and, once per application, opens the events table and registers
     * the data provider receiver for connectivity changes.
     */
    public synchronized void init(Context ctx, HashMap<String, String> params) {
        if (params != null && params.get("appId") != null) {
            appId = params.get("appId");
        }
        // appId above is set even when this returns early, so a repeated init can change the app
        // id without reopening anything.
        if (context == ctx.getApplicationContext()) {
            return;
        }
        context = ctx.getApplicationContext();
        // SQLiteOpenHelper opens nothing here; the file is created, and
        // EventsSchema.createTableSql run, on the first getReadableDatabase or getWritableDatabase
        // call.
        database = new SQLiteOpenHelper(context, "lannerex_events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(EventsSchema.createTableSql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        if (DataProviderConfig.dataProvider != null) {
            try {
                // dataProvider is instantiated reflectively and must be a BroadcastReceiver; a
                // failed instantiation or cast only logs, leaving the rest of init in place.
                BroadcastReceiver provider = (BroadcastReceiver) DataProviderConfig.dataProvider.newInstance();
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // From API level 33 the receiver is registered with RECEIVER_NOT_EXPORTED,
                // limiting it to broadcasts from the system or this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(provider, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(provider, filter);
                }
            } catch (Exception e) {
                Logger.debug("EventManager", "#init data provider failed: " + e);
            }
        }
    }

    public synchronized void startSession(Context ctx) {
        // Each call makes a fresh random id, so calling startSession twice replaces the open
        // session without sending session_end for it.
        sessionId = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
    }

    public void endSession(String reason) {
        // With no open session there is nothing to end, so a second endSession, or one before
        // startSession, sends nothing.
        if (sessionId == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("reason", reason);
        // The duration is in milliseconds since startSession; for example, a session started at
        // 1,000,000 and ended at 1,090,000 gives "90000".
        params.put("duration", String.valueOf(System.currentTimeMillis() - sessionStart));
        // Queued before sessionId is cleared, so the session_end event still carries the session's
        // id.
        sendEvent("session_end", null, 0L, params);
        synchronized (this) {
            sessionId = null;
        }
    }

    public void stopSession(Context ctx) {
        endSession("stop");
        // The session_end event is already pending, so the flush that report asks for can include
        // it.
        report("stop");
    }

    public void resume() {
        // Opens a session only when none is open, so resume after stopSession starts a new one
        // while an open session is left as is.
        if (sessionId == null) {
            startSession(context);
        }
    }

    public synchronized void setPageName(String name) {
        pageName = name;
    }

    /** False when the event id was reported within the last day. */
    public boolean shouldReport(String eventId) {
        // Before init there is no table, so every event counts as due.
        if (database == null) {
            return true;
        }
        // Counts rows for this id newer than now minus one day; for example, a row from 23 hours
        // ago blocks the report, while one from 25 hours ago doesn't.
        try (Cursor cursor = database.getReadableDatabase().query("events", new String[]{"timestamp"},
                "name = ? AND timestamp > ?", new String[]{eventId, String.valueOf(System.currentTimeMillis() - REPORT_INTERVAL)},
                null, null, null)) {
            return cursor.getCount() == 0;
        }
    }

    public void recordEvent(String eventId) {
        // Before init the record is dropped, so shouldReport keeps answering true.
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", eventId);
        values.put("timestamp", System.currentTimeMillis());
        // Each call adds a row with the current time; shouldReport counts only rows from the last
        // day.
        database.getWritableDatabase().insert("events", null, values);
    }

    public void sendEvent(String eventId, String label, long value, List<Pair<String, String>> params) {
        HashMap<String, String> map = new HashMap<>();
        if (params != null) {
            for (Pair<String, String> param : params) {
                // A later pair with the same key overwrites an earlier one; for example, (a,1)
                // then (a,2) sends a=2.
                map.put(param.first, param.second);
            }
        }
        sendEvent(eventId, label, value, map);
    }

    public void sendEvent(String eventId, String label, long value, HashMap<String, String> params) {
        JSONObject event = new JSONObject();
        try {
            event.put("id", eventId);
            // org.json's put with a null value removes the key, so a null label, session or page
            // leaves that key out of the event.
            event.put("label", label);
            event.put("value", value);
            event.put("time", System.currentTimeMillis());
            // Session and page are read under the same lock that changes them, so one event always
            // gets a matching pair.
            synchronized (this) {
                event.put("session", sessionId);
                event.put("page", pageName);
            }
            if (params != null) {
                event.put("params", new JSONObject(params));
            }
        } catch (JSONException e) {
            // On JSONException the event is dropped rather than queued.
            return;
        }
        synchronized (pending) {
            pending.add(event);
        }
    }

    /** The number of events waiting for upload. */
    public int getPendingCount() {
        synchronized (pending) {
            return pending.size();
        }
    }

    /**
     * Uploads the waiting events as one batch, blocking; they stay waiting when the upload fails.
     * One upload runs at a time, so a flush that overlaps another sends only what that one left.
     */
    public void flush() {
        synchronized (uploading) {
            List<JSONObject> batch;
            synchronized (pending) {
                // With nothing pending or no handler, the call returns at once without contacting
                // the server.
                if (pending.isEmpty() || handler == null) {
                    return;
                }
                // Copied so the lock on pending is released during the upload; events sent
                // meanwhile are not in this batch and stay pending.
                batch = new ArrayList<>(pending);
            }
            JSONObject body = new JSONObject();
            try {
                body.put("appId", appId);
                body.put("channel", channel);
                body.put("userId", userId);
                body.put("events", new JSONArray(batch));
            } catch (JSONException e) {
                return;
            }
            // A true result is the only thing that clears the batch; an unchecked exception from
            // upload reaches the caller of flush, with both locks released.
            if (handler.upload(uploadUrl, body)) {
                synchronized (pending) {
                    // Removes just this batch's events; ones added during the upload were never in
                    // the batch and stay for the next flush.
                    pending.removeAll(batch);
                }
            }
        }
    }

    /** Asks the listening collector to flush, on a worker. */
    public void report(final String reason) {
        // Read once into a local, so a concurrent setListener can't swap it between the null check
        // and the task.
        final StatsListener target = listener;
        if (target == null) {
            return;
        }
        Logger.debug("EventManager", "#report " + reason);
        TaskRunner.exec(new TaskRunner.NamedTask("EventManager.report") {
            @Override
            public void execute() {
                // Runs on the worker, so report returns before the flush happens.
                target.flush();
            }
        });
    }
}
