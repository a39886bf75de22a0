/*
 * Holds a group name that ConfigLoader uses as a preference key.
 */
package com.talnero.config;

public class ConfigGroup {
    /**
     * 组名
     */
    private String name;

    public ConfigGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
