package com.talnero.common.netcore;

/**
 * The account server. Created by reflection for each request, so it needs a public no-argument
 * constructor.
 */
public class GameHostApi implements IHost {

    /**
     * Base URL of the account server, read on every request.
     */
    public static String host = "https://account.games.example";

    @Override
    public String getHost() {
        return host;
    }
}
