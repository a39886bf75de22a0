package com.talnero.game.model;

import android.util.Pair;

import java.util.List;

/** A game event waiting to be reported: its name and parameters. */
public class GameEvent {

    private final String eventName;
    private final List<Pair<String, String>> params;

    public GameEvent(String eventName, List<Pair<String, String>> params) {
        this.eventName = eventName;
        this.params = params;
    }

    public String getEventName() {
        return eventName;
    }

    public List<Pair<String, String>> getParams() {
        return params;
    }
}
