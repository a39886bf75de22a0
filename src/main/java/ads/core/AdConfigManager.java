package ads.core;

import com.talnero.common.cache.GlobalStore;

import cloud.torranor.CloudConfig;

import java.util.List;

/**
 * Ad switches from the cloud config's common_config: "auto_load_" + type (itl, rwd),
 * "load_on_" + event + "_" + type (impression, dismiss), "parallel_" + network; each is
 * true or false, and its default applies while it is not set.
 */
public class AdConfigManager {

    /**
     * The common_config value of key, "" if it has none.
     */
    public static String getValue(String key) {
        return CloudConfig.getCommonString(GlobalStore.getContext(), key, "");
    }

    public static boolean isAutoLoadEnabled(String type, boolean def) {
        return getBoolean("auto_load_" + type, def);
    }

    public static List<String> getPosIds(String type) {
        return CloudConfig.getAdTypePosIds().get(type);
    }

    public static boolean isLoadOnEvent(String type, String event, boolean def) {
        return getBoolean("load_on_" + event + "_" + type, def);
    }

    /**
     * Whether the loaders of one network count their loads together.
     */
    public static boolean isParallelEnabled(String networkId, boolean def) {
        return getBoolean("parallel_" + networkId, def);
    }

    private static boolean getBoolean(String key, boolean def) {
        return Boolean.parseBoolean(CloudConfig.getCommonString(GlobalStore.getContext(), key, String.valueOf(def)));
    }
}
