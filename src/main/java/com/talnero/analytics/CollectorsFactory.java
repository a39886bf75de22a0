package com.talnero.analytics;

import android.content.Context;

import java.util.List;

import app.stats3.StatsListener;

/** Creates the collectors that Stats fans its events out to. */
public interface CollectorsFactory {
    List<StatsListener> createCollectors(Context context);
}
