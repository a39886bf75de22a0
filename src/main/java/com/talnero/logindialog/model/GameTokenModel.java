package com.talnero.logindialog.model;

/**
 * The account server's answer to oauth/access-token, parsed by Gson from the whole body:
 * {"code":200,"msg":"..","timestamp":..,"data":{"accessToken":"..","expiresIn":7200}}.
 */
public class GameTokenModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String accessToken;
        /**
         * Seconds, as GameSettings.saveUserTokenAndTime takes them.
         */
        private int expiresIn;

        public String getAccessToken() {
            return accessToken;
        }

        public int getExpiresIn() {
            return expiresIn;
        }
    }
}
