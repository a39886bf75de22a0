/*
 * Looks up a layer's anchor_timeout in the cloud config's layer JSON, keyed by the formatted unit
 * id of the layer id, through one shared instance.
 */
package ads.core;

import android.text.TextUtils;

import ads.util.AdStyleUtil;
import cloud.torranor.CloudConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-layer settings of layer_config.
 */
public class LayerConfigManager {
    private static final LayerConfigManager instance = new LayerConfigManager();

    public static LayerConfigManager getInstance() {
        return instance;
    }

    /**
     * The layer's anchor_timeout in ms, -1 if it has none.
     */
    public long getTimeout(String layerId) {
        String layer = CloudConfig.getLayerJsonByPos(AdStyleUtil.formatPid(layerId));
        // No layer entry, an entry that does not parse and a missing key all give the same -1.
        if (TextUtils.isEmpty(layer)) {
            return -1;
        }
        try {
            return new JSONObject(layer).optLong("anchor_timeout", -1);
        } catch (JSONException e) {
            return -1;
        }
    }
}
