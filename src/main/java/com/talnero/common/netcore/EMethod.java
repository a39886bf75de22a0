/*
 * The two HTTP verbs a GameRequest can carry: GET or POST.
 */
package com.talnero.common.netcore;

public enum EMethod {
    GET,
    POST
}
