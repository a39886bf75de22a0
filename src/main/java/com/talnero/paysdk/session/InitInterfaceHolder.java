/*
 * Process-wide holder for the SPInitInterface the host app registers; PayResultDispatcher reads it
 * to forward payment result events, and skips them while it is null.
 */
package com.talnero.paysdk.session;

import com.talnero.paysdk.pay.entry.SPInitInterface;

/**
 * 对外提供接口 SPInitInterface 持有类
 *
 */
public class InitInterfaceHolder {

    private SPInitInterface initInterface;

    private static InitInterfaceHolder instance = new InitInterfaceHolder();

    public static InitInterfaceHolder getInstance() {
        return instance;
    }

    public SPInitInterface getInitInterface() {
        return initInterface;
    }

    public void setInitInterface(SPInitInterface initInterface) {
        this.initInterface = initInterface;
    }

}
