package com.talnero.logindialog.model;

/**
 * The account server's answer to login, register and reset-pwd, parsed by Gson from the whole
 * body: {"code":200,"msg":"..","timestamp":..,"data":{"userId":"..","username":".."}}.
 */
public class GameLoginModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String userId;
        private String username;

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        @Override
        public String toString() {
            return "userId=" + userId + ", username=" + username;
        }
    }
}
