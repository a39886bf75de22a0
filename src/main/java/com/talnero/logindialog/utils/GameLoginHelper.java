package com.talnero.logindialog.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.TaskRunner;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.logindialog.model.GameTokenModel;
import com.talnero.net.NetworkInfoUtils;

import app.login.api.LoginFacade;
import game.login.GameLoginDialog;

/**
 * The game's way into the login dialogs. A login is kept in GameSettings, so a player stays logged
 * in until logout.
 */
public class GameLoginHelper {

    private static final String TAG = "GameLoginHelper";

    private static GameLoginHelper instance;

    private OnLoginCompleteListener listener;

    /**
     * Set while the login dialog is up, so a second userLogin opens no second dialog.
     */
    private boolean loginShowing;

    public static synchronized GameLoginHelper getInstance() {
        if (instance == null) {
            instance = new GameLoginHelper();
        }
        return instance;
    }

    /**
     * Answers at once when a player is logged in. Otherwise fetches the game's access token (appId
     * and gameSecret are its client credentials), which every account request then carries, and
     * shows the login dialog on the activity; the listener hears of the login that a dialog
     * completes.
     */
    public void userLogin(final Context context, final String appId, final String gameSecret,
                          OnLoginCompleteListener listener) {
        this.listener = listener;
        if (isLogin()) {
            setReturnLoginData();
            return;
        }
        if (loginShowing) {
            return;
        }
        loginShowing = true;
        TaskRunner.runAsync(new TaskRunner.Job() {
            @Override
            public void execute() throws Exception {
                if (TextUtils.isEmpty(GameSettings.getUserToken())) {
                    GameTokenModel token = LoginFacade.fetchAccessToken(appId, gameSecret);
                    GameSettings.saveUserTokenAndTime(token.getData().getAccessToken(), token.getData().getExpiresIn());
                }
            }

            @Override
            public void callback(Exception e) {
                // The dialog opens either way: without a token its requests show the server's refusal.
                if (e != null) {
                    Logger.error(TAG, "Fetch access token fail：" + e.getMessage());
                }
                GameLoginDialog.getInstance().show(((Activity) context).getFragmentManager(), "GameLoginDialogFragment");
            }
        });
    }

    public boolean isNetworkConnected() {
        return NetworkInfoUtils.isConnected(GlobalStore.getContext());
    }

    public void saveUserModelInfo(GameLoginModel model) {
        GameSettings.saveUserModel(new Gson().toJson(model.getData()));
        GameSettings.saveUserId(model.getData().getUserId());
    }

    /**
     * Tells the listener of the saved login: user id, username and the user model as JSON.
     */
    public void setReturnLoginData() {
        if (listener != null) {
            String userModel = GameSettings.getUserModel();
            GameLoginModel.Data data = new Gson().fromJson(userModel, GameLoginModel.Data.class);
            listener.onLoginSuccess(getUserId(), data == null ? "" : data.getUsername(), userModel);
        }
    }

    public void resetLoginFlag() {
        loginShowing = false;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(GameSettings.getUserId());
    }

    public String getUserId() {
        return GameSettings.getUserId();
    }

    /**
     * Forgets the player; the game's access token stays.
     */
    public void logout() {
        GameSettings.saveUserId("");
        GameSettings.saveUserModel("");
    }

    public interface OnLoginCompleteListener {
        void onLoginSuccess(String userId, String username, String userModel);
    }
}
