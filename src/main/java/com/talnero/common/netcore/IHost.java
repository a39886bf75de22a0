package com.talnero.common.netcore;

/**
 * A server's base URL, without a trailing slash.
 */
public interface IHost {
    String getHost();
}
