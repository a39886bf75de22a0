/*
 * Concurrent string-keyed map holding CloudStore's loaded config values in memory.
 */
package cloud.zalneren;

import java.util.concurrent.ConcurrentHashMap;

public class CloudConfigMap extends ConcurrentHashMap<String, Object> {
}
