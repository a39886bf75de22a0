package com.talnero.paysdk.utils;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    /**
     * A HashMap copy, for callers that take one.
     */
    public static HashMap<String, String> toHashMap(Map<String, String> map) {
        return new HashMap<>(map);
    }
}
