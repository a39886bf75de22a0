/*
 * Holds one cached value together with a fallback default, a time to live and a state. Readers get
 * the real value when it is set and the default otherwise.
 */
package com.talnero.common.cache;

import android.util.Pair;

public class CacheEntry {
    public int state = CacheEntry.DEFAULT;
    private long ttl = 0;
    private long savedTime = 0;
    private Object value = null;
    private Object defaultValue = null;

    // values for state field
    public final static int DEFAULT = 0;
    public final static int PLACEHOLDER = 1;
    public final static int REAL = 2;

    public CacheEntry(Object value, boolean isDefault, long ttl) {
        // A default entry keeps savedTime at 0, so isExpired measures from the epoch and reports
        // it expired unless ttl is huge.
        if (isDefault) {
            this.defaultValue = value;
            this.state = DEFAULT;
        } else {
            this.value = value;
            this.state = REAL;
            savedTime = System.currentTimeMillis();
        }
        this.ttl = ttl;
    }

    public void setValue(Object value) {
        this.value = value;
        this.state = REAL;
        savedTime = System.currentTimeMillis();
    }

    public boolean isExpired() {
        // The absolute difference also covers a clock set backwards. Example: with a ttl of 60000
        // and a save 30 s ago, the interval is 30000, so the entry is not expired. Placeholder
        // entries never expire.
        long interval = Math.abs(System.currentTimeMillis() - savedTime);
        return interval > ttl && state != PLACEHOLDER;
    }

    public Boolean getBoolean() {
        return (Boolean) (value == null ? defaultValue : value);
    }

    public Object getValue() {
        return value == null ? defaultValue : value;
    }

    @SuppressWarnings("unchecked")
    public Pair<Boolean, Boolean> getPair() {
        Object v = value == null ? defaultValue : value;
        return (Pair<Boolean, Boolean>) v;
    }
}
