/*
 * A mutable holder for one call: params, target host, function path, HTTP method and retry count.
 * It is filled through setters and read by the client that runs it.
 */
package com.talnero.common.netcore;

import java.util.Map;

public class GameRequest {

    /**
     * This stays null until setParams is called, because no default map is created.
     */
    private Map<String, String> params;
    private IHost host;
    private String function;
    private EMethod eMethod;
    /**
     * Starts at 1: GameMobileClient waits count * 2 - 1 ms before each retry.
     */
    private int eofRetryCount = 1;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public IHost getHost() {
        return host;
    }

    public void setHost(IHost host) {
        this.host = host;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public EMethod getEMethod() {
        return eMethod;
    }

    public void setEMethod(EMethod eMethod) {
        this.eMethod = eMethod;
    }

    public int getEofRetryCount() {
        return eofRetryCount;
    }

    /**
     * Under the retry wait on the field, a count of 3 gives a 5 ms wait (3 * 2 - 1).
     */
    public void setEofRetryCount(int eofRetryCount) {
        this.eofRetryCount = eofRetryCount;
    }
}
