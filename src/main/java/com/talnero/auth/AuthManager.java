/*
 * Static pass-throughs to GameSettings. The token and user id are read here but never written,
 * while the game, level and resume times are both saved and read. Level start times are kept per
 * level name.
 */
package com.talnero.auth;

import com.talnero.logindialog.utils.GameSettings;

/**
 * The signed-in user and the play times, as GameSettings keeps them.
 */
public final class AuthManager {

    public static String getToken() {
        return GameSettings.getUserToken();
    }

    public static String getUserId() {
        return GameSettings.getUserId();
    }

    public static long getGameStartTime() {
        return GameSettings.getGameStartTime();
    }

    public static void setGameStartTime(long time) {
        GameSettings.saveGameStartTime(time);
    }

    public static long getLevelStartTime(String level) {
        return GameSettings.getGameLevelStartTime(level);
    }

    public static void setLevelStartTime(String level, long time) {
        GameSettings.saveGameLevelStartTime(level, time);
    }

    public static void setResumeTime(long time) {
        GameSettings.saveGameResumeTime(time);
    }

    /**
     * The time setResumeTime stored last.
     */
    public static long getPauseStartTime() {
        return GameSettings.getGameResumeTime();
    }
}
