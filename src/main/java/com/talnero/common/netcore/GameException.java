package com.talnero.common.netcore;

/**
 * A failed request: the server's code or one of the client's own (-1000 I/O, -1002 JSON, -1005
 * other, -1007 Gson). getMessage() is never null, because the dialogs read it.
 */
public class GameException extends Exception {

    private final int code;
    private String errorMsg;

    public GameException(int code, String message) {
        super(message);
        this.code = code;
    }

    public GameException(int code, Throwable cause) {
        super(String.valueOf(cause), cause);
        this.code = code;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * An HTTP status other than 200.
     */
    public static class GameHttpException extends GameException {
        public GameHttpException(int code, String message) {
            super(code, message);
        }
    }
}
