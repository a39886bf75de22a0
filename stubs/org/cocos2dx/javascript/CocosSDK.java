/*
 * Stand-in for the game's own CocosSDK, the script side's receiver of ad results (the game is
 * outside this project). What the SDK tells the game is recorded, in order, as
 * "category/event[/value]", "OnRewardAdCompleted" and "OnRewardAdFail".
 */
package org.cocos2dx.javascript;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CocosSDK {

    private static final CocosSDK instance = new CocosSDK();

    public final List<String> events = new CopyOnWriteArrayList<>();

    public static CocosSDK getInstance() {
        return instance;
    }

    public void addEventWithEventId(String category, String eventId) {
        events.add(category + "/" + eventId);
    }

    public void addEventWithEventId(String category, String eventId, String value) {
        events.add(category + "/" + eventId + "/" + value);
    }

    public void OnRewardAdCompleted() {
        events.add("OnRewardAdCompleted");
    }

    public void OnRewardAdFail() {
        events.add("OnRewardAdFail");
    }
}
