package com.talnero.common.httpInterface;

/**
 * Type 1, the only one, is the proxy over GameClientManager (HttpInterfaceByOkhttp).
 */
public class GameHttpFactory {

    public static IHttpInteface getInstance(int type) {
        return new HttpInterfaceByOkhttp();
    }
}
