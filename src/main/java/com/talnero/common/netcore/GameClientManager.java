package com.talnero.common.netcore;

/**
 * Hands each request to the client of its type; type 0, the only one, is GameMobileClient.
 */
public class GameClientManager {

    private final IGameHttpClient client;

    private GameClientManager(IGameHttpClient client) {
        this.client = client;
    }

    public static GameClientManager getInstance(int type) {
        return new GameClientManager(new GameMobileClient());
    }

    public GameResponse execute(GameRequest request) throws GameException {
        return client.handleExecute(request);
    }
}
