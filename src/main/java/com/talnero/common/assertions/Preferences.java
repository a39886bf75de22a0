/*
 * Wraps one private SharedPreferences file. Each put or set opens its own editor and applies it in
 * the background. setString with applyNow set to false collects writes in one shared pending
 * editor, and commit() writes them synchronously and drops the editor. Deferred values stay hidden
 * from the getters until commit().
 */
package com.talnero.common.assertions;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file. The one-argument constructor opens the SDK's default file, which all
 * its callers share. put* and set* are the same writes; setString(key, value, false) defers the
 * write until commit().
 */
public class Preferences {

    private static final String DEFAULT_FILE = "talnero_sdk_prefs";

    private final SharedPreferences prefs;
    /**
     * null while nothing is deferred. setString(..., false) creates it lazily and commit() clears
     * it; both are guarded by this instance's lock.
     */
    private SharedPreferences.Editor pending;

    public Preferences(Context context) {
        this(context, DEFAULT_FILE);
    }

    public Preferences(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as "", not null.
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once, writes to disk in the background, and
        // reports no result.
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public void setLong(String key, long value) {
        putLong(key, value);
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public synchronized void setString(String key, String value, boolean applyNow) {
        if (applyNow) {
            putString(key, value);
            return;
        }
        // The editor is reused across calls, so several deferred writes land in the same commit.
        if (pending == null) {
            pending = prefs.edit();
        }
        pending.putString(key, value);
    }

    public synchronized boolean commit() {
        if (pending == null) {
            // With nothing deferred, this reports success without touching the file.
            return true;
        }
        boolean done = pending.commit();
        // The editor is cleared even when commit returned false, so a later commit does not retry
        // those writes.
        pending = null;
        return done;
    }
}
