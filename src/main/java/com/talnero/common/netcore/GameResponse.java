package com.talnero.common.netcore;

/**
 * One server answer: the HTTP status, the body's "code", and the whole body when that code is 200.
 */
public class GameResponse {

    private final int httpCode;
    private final int resultCode;
    private long timestamp;
    private String resultData;
    private String errorMsg;

    public GameResponse(int httpCode, int resultCode) {
        this.httpCode = httpCode;
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Object getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
