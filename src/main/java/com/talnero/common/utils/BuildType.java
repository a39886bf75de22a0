package com.talnero.common.utils;

/**
 * The server environment a build talks to, by its lower-case name.
 */
public enum BuildType {
    RELEASE;

    /**
     * The type named name (case-insensitive), or null when no type has that name.
     */
    public static BuildType fromString(String name) {
        for (BuildType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
