/*
 * Concurrent map from a string key to a GroupEntry, each entry starting with an empty, plain
 * HashSet of keys.
 */
package com.talnero.config.cache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigGroupMap extends ConcurrentHashMap<String, ConfigGroupMap.GroupEntry> {
    public static class GroupEntry {
        public Set<String> keys;

        public GroupEntry() {
            keys = new HashSet<>();
        }
    }


}
