/*
 * Builds analytics events for the game's lifecycle as string maps and sends them to Stats, and
 * also to FlurryEvents when a flag or the report method asks for it. The start methods store the
 * current millisecond time through AuthManager. The game-end and level-end methods read that
 * stored time back to compute a duration in whole seconds, so those durations mean something only
 * if the matching start method ran first. The pause method instead reads a pause start time that
 * this class never sets. reportPendingEvents turns queued GameEvent objects into text messages
 * that a main-looper Handler passes to ErrorReporter.
 */
package com.talnero.gamestats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.talnero.analytics.Stats;
import com.talnero.game.model.GameEvent;
import com.talnero.common.analytics.FlurryEvents;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.PackageNameProvider;
import com.talnero.common.utils.app.InstallChecker;
import com.talnero.common.ui.ErrorReporter;
import com.talnero.auth.AuthManager;

import java.util.HashMap;
import java.util.List;

public class GameAnalytics {

    /**
     * Bound to the main Looper, whichever thread first loads this class.
     */
    static Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ErrorReporter.report((String) msg.obj, Toast.LENGTH_LONG);
        }
    };

    /**
     * Whole seconds since the start time that recordGameStart stored, as a string. Results above
     * 21600 s (six hours) or not positive become -1. For example, a start seven hours ago gives
     * 25200, so the result is "-1". A stored start of 0 gives a huge value and also "-1". A gap
     * under one second truncates to 0 and likewise gives "-1".
     */
    private static String getPlayTime(long currentTime) {
        long playTime = (currentTime - AuthManager.getGameStartTime()) / 1000;

        long invalidAppStayTime = 6 * 60 * 60;
        if (playTime > invalidAppStayTime || playTime <= 0) {
            playTime = -1;
        }

        return String.valueOf(playTime);
    }

    /**
     * Whole seconds since AuthManager's pause start time. A stored 0 counts as no pause and gives
     * "0". Unlike getPlayTime there is no upper bound or sign check, so a pause start later than
     * currentTime gives a negative string.
     */
    private static String getPauseDuration(long currentTime) {
        long pauseTimeStamp = AuthManager.getPauseStartTime();
        long pauseDuration = (currentTime - pauseTimeStamp) / 1000;

        if (pauseTimeStamp == 0) {
            return "0";
        }

        return String.valueOf(pauseDuration);
    }

    /**
     * Whole seconds between the start that recordLevelStart stored for this exact level string and
     * currentTime; a stored 0 gives "0". For example, a start at 1,000,000 ms and an end at
     * 1,065,500 ms give 65, because integer division truncates.
     */
    private static String getElapsedTime(String level, long currentTime) {
        long levelStartTime = AuthManager.getLevelStartTime(level);
        if (levelStartTime == 0) {
            return "0";
        }
        long levelDuration = (currentTime - levelStartTime) / 1000;

        return String.valueOf(levelDuration);
    }

    /**
     * Linear scan that returns the second element of the first pair whose first element equals
     * key, so the earliest duplicate wins. A null list or no match gives an empty string. key must
     * be non-null because key.equals is called on it; a pair with a null first element simply does
     * not match.
     */
    private static String findPairValue(List<Pair<String, String>> params, String key) {
        String paramValue = "";
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                Pair<String, String> param = params.get(i);
                String paramKey = param.first;
                String value = param.second;
                if (key.equals(paramKey)) {
                    paramValue = value;
                    break;
                }
            }
        }

        return paramValue;
    }

    /**
     * Sends the caller's context, id and map to both Stats and FlurryEvents, with no flag.
     * logEvent, by contrast, uses GlobalStore's context and makes Flurry optional.
     */
    public static void reportEvent(Context context, String eventId, HashMap<String, String> infoMap) {
        Stats.onEvent(context, eventId, infoMap);
        FlurryEvents.logEventWithParams(eventId, infoMap);
    }

    /**
     * Same pairing as reportEvent, routed through Stats.onRandomEvent.
     */
    public static void reportRandomEvent(Context context, String eventId, HashMap<String, String> infoMap) {
        Stats.onRandomEvent(context, eventId, infoMap);
        FlurryEvents.logEventWithParams(eventId, infoMap);
    }


    /**
     * Same pairing as reportEvent, routed through Stats.onHighRandomEvent.
     */
    public static void reportHighRandomEvent(Context context, String eventId, HashMap<String, String> infoMap) {
        Stats.onHighRandomEvent(context, eventId, infoMap);
        FlurryEvents.logEventWithParams(eventId, infoMap);
    }

    /**
     * Same pairing as reportEvent; collectorClass is passed only to Stats, and FlurryEvents
     * receives just the id and map.
     */
    public static void reportSpecialEvent(Context context, String eventId, HashMap<String, String> infoMap, Class<?> collectorClass) {
        Stats.onSpecialEvent(context, eventId, infoMap, collectorClass);
        FlurryEvents.logEventWithParams(eventId, infoMap);
    }

    /**
     * Stores the current time as the game start that getPlayTime later measures from. It returns
     * the same millisecond value as a string, so the event's time field equals the stored start
     * exactly.
     */
    private static String recordGameStart() {
        String currentTime;
        long gameStartTime = System.currentTimeMillis();
        currentTime = String.valueOf(gameStartTime);
        AuthManager.setGameStartTime(gameStartTime);

        return currentTime;
    }

    /**
     * Stores the resume time in AuthManager and returns it for the event; no method in this class
     * reads that value back.
     */
    private static String recordGameResume() {
        String currentTime;
        long gameResumeTime = System.currentTimeMillis();
        currentTime = String.valueOf(gameResumeTime);
        AuthManager.setResumeTime(gameResumeTime);

        return currentTime;
    }

    /**
     * Keyed by level, so each level string keeps its own start time for getElapsedTime.
     */
    private static String recordLevelStart(String level) {
        String currentTime;
        long levelStartTime = System.currentTimeMillis();
        currentTime = String.valueOf(levelStartTime);
        AuthManager.setLevelStartTime(level, levelStartTime);

        return currentTime;
    }

    /**
     * Asks InstallChecker about the app's own package name from PackageNameProvider, using the
     * context held by GlobalStore rather than one from a caller.
     */
    private static boolean isInstalledFromGp() {
        Context context = GlobalStore.getContext();
        String packageName = PackageNameProvider.getPackageName(context);
        return InstallChecker.isInstalled(context, packageName);
    }

    public static String getCurrentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The isInstalledFromGp result is sent as "true" or "false", and the event also goes to
     * FlurryEvents.
     */
    public static void reportAppStart() {
        final HashMap<String, String> infoMap = new HashMap<>();

        String time = getCurrentTimeString();
        boolean gpState = isInstalledFromGp();

        infoMap.put("time", time);
        infoMap.put("installFromGp", String.valueOf(gpState));

        logEvent("game_appstart", infoMap, true);
    }

    /**
     * appTime is passed through unchanged as duration, so the caller sets its unit.
     */
    public static void reportAppTime(String appTime) {
        final HashMap<String, String> infoMap = new HashMap<>();

        infoMap.put("duration", appTime);

        logEvent("game_apptime", infoMap, true);
    }

    /**
     * Sent with no parameters and to Stats only.
     */
    public static void reportLogStart() {
        logEventNoParams("game_logstart", false);
    }

    /**
     * Stores a new start time, so a later reportGameEnd measures play_time from this call.
     */
    public static void reportGameStart() {
        final HashMap<String, String> infoMap = new HashMap<>();

        String startTime = recordGameStart();
        infoMap.put("time", startTime);

        logEvent("game_start", infoMap, false);
    }

    public static void reportGameResume() {
        final HashMap<String, String> infoMap = new HashMap<>();

        String startTime = recordGameResume();
        infoMap.put("time", startTime);

        logEvent("game_resume", infoMap, false);
    }

    /**
     * result is reduced to "success" or "fail"; userId is stored as given, and HashMap accepts
     * null.
     */
    public static void reportLogResult(String where, boolean result, String userId) {
        final HashMap<String, String> infoMap = new HashMap<>();

        infoMap.put("action", where);
        infoMap.put("status", result ? "success" : "fail");
        infoMap.put("user_id", userId);
        logEvent("game_logresult", infoMap, false);
    }

    /**
     * time and play_time come from a single currentTimeMillis reading, so play_time is exactly
     * this end time minus the stored start, in whole seconds, or -1 outside (0, 21600].
     */
    public static void reportGameEnd() {
        final HashMap<String, String> infoMap = new HashMap<>();

        long endGameTime = System.currentTimeMillis();
        String endTime = String.valueOf(endGameTime);
        infoMap.put("time", endTime);

        String playTime = getPlayTime(endGameTime);
        infoMap.put("play_time", playTime);

        logEvent("game_end", infoMap, false);
    }

    /**
     * duration is measured from AuthManager's pause start time, which none of these methods set;
     * it is "0" when that time is 0.
     */
    public static void reportGamePause() {
        final HashMap<String, String> infoMap = new HashMap<>();

        long pauseGameTime = System.currentTimeMillis();
        String pauseTime = String.valueOf(pauseGameTime);
        infoMap.put("time", pauseTime);

        String pauseDuration = getPauseDuration(pauseGameTime);
        infoMap.put("duration", pauseDuration);

        logEvent("game_pause", infoMap, false);
    }

    /**
     * The level's start time is stored before the event is logged, so a later reportLevelEnd with
     * the same level string can compute its duration.
     */
    public static void reportLevelStart(String level) {
        final HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("level", level);

        String startTime = recordLevelStart(level);
        infoMap.put("time", startTime);

        logEvent("game_level_start", infoMap, true);
    }

    /**
     * The duration lookup uses this exact level string, so it must match the one given to
     * reportLevelStart.
     */
    public static void reportLevelEnd(String level) {
        final HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("level", level);

        long endTime = System.currentTimeMillis();
        infoMap.put("time", String.valueOf(endTime));

        String elapsedTime = getElapsedTime(level, endTime);
        infoMap.put("duration", elapsedTime);

        logEvent("game_level_end", infoMap, true);
    }

    /**
     * A null or empty name is dropped. A null params map is replaced by an empty one, so the text
     * shows {}. The text has the form "event name:<name>,param:<map>" and is queued on
     * eventHandler for display.
     */
    private static void postEventMessage(String eventName, HashMap params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        HashMap eventparams = params;
        if (eventparams == null) {
            eventparams = new HashMap();
        }
        // Any exception from building or sending the message is printed and swallowed, so the
        // caller's loop goes on.
        try {
            Message message = new Message();
            String logMsg = "event name:" + eventName + ",param:" + eventparams.toString();
            message.obj = logMsg;
            eventHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Debug builds only: posts a description of each known game event to the handler.
    public static void reportPendingEvents(List<GameEvent> pendingEvents) {
        if (!Logger.isEnabled()) {
            return;
        }

        if (pendingEvents == null || pendingEvents.size() == 0) {
            return;
        }
        for (GameEvent event : pendingEvents) {
            HashMap infoMap = new HashMap();
            // Only these four names produce a message; any other name hits continue and skips
            // postEventMessage. Absent params appear as empty strings from findPairValue. A null
            // event name would throw NullPointerException from the string switch.
            switch (event.getEventName()) {
                case "game_level_start":
                    String level = findPairValue(event.getParams(), "level");
                    infoMap.put("level", level);
                    break;
                case "game_level_end":
                    String endlevel = findPairValue(event.getParams(), "level");
                    infoMap.put("level", endlevel);
                    String duration = findPairValue(event.getParams(), "duration");
                    infoMap.put("duration", duration);
                    break;
                case "game_start":
                    String startTime = findPairValue(event.getParams(), "time");
                    infoMap.put("time", startTime);
                    break;
                case "game_end":
                    String endTime = findPairValue(event.getParams(), "time");
                    infoMap.put("time", endTime);
                    String playTime = findPairValue(event.getParams(), "play_time");
                    infoMap.put("play_time", playTime);
                    break;
                default:
                    continue;
            }
            postEventMessage(event.getEventName(), infoMap);
        }
    }

    /**
     * Stats receives every call; FlurryEvents receives it only when hasFlurry is true. The context
     * comes from GlobalStore, so it must be set before this runs.
     */
    public static void logEventNoParams(String key, boolean hasFlurry) {
        Logger.d("LannerexEventUtil", "onEventNoParam eventId = " + key + "; uploadFlurry = " + hasFlurry);
        Context context = GlobalStore.getContext();

        Stats.onEvent(context, key);
        if (hasFlurry) {
            FlurryEvents.logEventNoParam(key);
        }
    }

    /**
     * Shared sink for the lifecycle reports. App start, app time and the level events pass true
     * for Flurry; game start, resume, pause, end and login result pass false.
     */
    public static void logEvent(String key, HashMap<String, String> map, boolean hasFlurry) {
        Logger.d("LannerexEventUtil", "onEvent eventId = " + key + "; infoMap = " + map + "; uploadFlurry = " + hasFlurry);
        Context context = GlobalStore.getContext();
        Stats.onEvent(context, key, map);
        if (hasFlurry) {
            FlurryEvents.logEventWithParams(key, map);
        }
    }

}
