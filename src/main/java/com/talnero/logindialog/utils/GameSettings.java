/*
 * Keeps the player's login data and game timing values in one named preference store, opening a
 * new Preferences wrapper on each call, mostly through the GlobalStore context. The user token is
 * saved together with its lifetime in seconds and the wall-clock time it was saved. getUserToken
 * uses those two values to decide whether the token is still valid, and returns an empty string
 * when the token is missing or has run out. Each level's start time is kept under its own key,
 * built from the level name.
 */
package com.talnero.logindialog.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;

public class GameSettings {
    /**
     * Store name shared by every accessor here, so all keys live in the same preference file.
     */
    private static final String mSPName = "GameSettings";

    private static final String KEY_TOKEN_DATA = "key_game_token_data";
    private static final String KEY_COMMON_ID_DATA = "key_common_id_data";
    private static final String KEY_USER_ID_DATA = "key_game_user_id_data";
    private static final String KEY_USER_MODULE_DATA = "key_game_user_module_data";
    private static final String KEY_TOKEN_EXPIRE_IN_DATA = "key_token_expire_data";
    private static final String KEY_TOKEN_TIME_DATA = "key_token_time_data";
    private static final String KEY_GAME_LEVEL_START_DATA = "key_game_level_start_data";
    private static final String KEY_GAME_RESUME_DATA = "key_game_resume_data";
    private static final String KEY_GAME_INTERVAL_DATA = "key_game_interval_data";

    public static void saveUserModel(String model) {
        new Preferences(GlobalStore.getContext(), mSPName).setString(KEY_USER_MODULE_DATA, model);
    }

    public static String getUserModel() {
        return new Preferences(GlobalStore.getContext(), mSPName).getString(KEY_USER_MODULE_DATA);
    }


    public static void saveUserId(String userId) {
        new Preferences(GlobalStore.getContext(), mSPName).setString(KEY_USER_ID_DATA, userId);
    }

    public static String getUserId() {
        return new Preferences(GlobalStore.getContext(), mSPName).getString(KEY_USER_ID_DATA);
    }

    /**
     * Writes the token, then its lifetime, then the current millisecond time as three separate
     * writes; getUserToken measures elapsed time from that saved time.
     */
    public static void saveUserTokenAndTime(String token, int expireIn) {
        new Preferences(GlobalStore.getContext(), mSPName).setString(KEY_TOKEN_DATA, token);
        new Preferences(GlobalStore.getContext(), mSPName).setInt(KEY_TOKEN_EXPIRE_IN_DATA, expireIn);
        long time = System.currentTimeMillis();
        new Preferences(GlobalStore.getContext(), mSPName).setLong(KEY_TOKEN_TIME_DATA, time);
    }

    public static String getUserToken() {
        String token = new Preferences(GlobalStore.getContext(), mSPName).getString(KEY_TOKEN_DATA);
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        long savedTime = getTokenSaveTime();
        long currentTime = System.currentTimeMillis();
        // elapsed seconds since the token was saved
        int interval = (int) ((currentTime - savedTime) / 1000);
        int expireIn
                = getTokenExpireTime();
        // If no lifetime was stored, expireIn reads 0, and an interval of 0 or more fails this
        // check, so an empty string is returned.
        if (interval < expireIn) {
            return new Preferences(GlobalStore.getContext(), mSPName).getString(
                    KEY_TOKEN_DATA);
        } else {
            return "";
        }
    }

    public static int getTokenExpireTime() {
        return new Preferences(GlobalStore.getContext(), mSPName).getInt(KEY_TOKEN_EXPIRE_IN_DATA, 0);
    }

    public static long getTokenSaveTime() {
        return new Preferences(GlobalStore.getContext(), mSPName).getLong(KEY_TOKEN_TIME_DATA, 0L);
    }

    /**
     * Writes through the caller's context rather than GlobalStore.
     */
    public static void saveCommonId(final Context context, final String commonId) {

        new Preferences(context, mSPName).setString(KEY_COMMON_ID_DATA, commonId);
    }

    public static String getCommonId() {
        return new Preferences(GlobalStore.getContext(), mSPName).getString(KEY_COMMON_ID_DATA);
    }

    /**
     * Reads the same key that saveGameStartTime writes, and returns 0 if nothing has been saved.
     */
    public static long getGameStartTime() {
        return new Preferences(GlobalStore.getContext(), mSPName).getLong(KEY_GAME_INTERVAL_DATA, 0L);
    }

    public static void saveGameStartTime(long time) {
        new Preferences(GlobalStore.getContext(), mSPName).setLong(KEY_GAME_INTERVAL_DATA, time);
    }


    public static void saveGameLevelStartTime(String gameLevel, long time) {
        // The key is the prefix plus "_" plus the level, so level "3" gives
        // key_game_level_start_data_3, and a null level gives the suffix "_null".
        new Preferences(GlobalStore.getContext(), mSPName).setLong(KEY_GAME_LEVEL_START_DATA + "_" + gameLevel, time);
    }

    public static long getGameLevelStartTime(String gameLevel) {
        return new Preferences(GlobalStore.getContext(), mSPName).getLong(KEY_GAME_LEVEL_START_DATA + "_" + gameLevel, 0L);
    }

    public static void saveGameResumeTime(long time) {
        new Preferences(GlobalStore.getContext(), mSPName).setLong(KEY_GAME_RESUME_DATA, time);
    }

    public static long getGameResumeTime() {
        return new Preferences(GlobalStore.getContext(), mSPName).getLong(KEY_GAME_RESUME_DATA, 0L);
    }

}
