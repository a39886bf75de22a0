/*
 * Runs one GameRequest and returns the server's answer, or throws GameException.
 */
package com.talnero.common.netcore;

public interface IGameHttpClient {
    GameResponse handleExecute(GameRequest request) throws GameException;
}
