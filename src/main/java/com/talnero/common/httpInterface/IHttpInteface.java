package com.talnero.common.httpInterface;

/**
 * Builds a working implementation of an interface whose methods carry the netcore annotations.
 */
public interface IHttpInteface {
    <T> T requestData(Class<T> interfaceClass);
}
