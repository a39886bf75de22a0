package ads.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.net.NetworkInfoUtils;

/**
 * Layer item ids are "source_placement", e.g. "fbitl_123" (the source key names the loader and
 * holds no "_"; the placement may).
 */
public class AdStyleUtil {

    public static final String LAYER_PREFIX = "ad:layer_";

    /**
     * (source, placement) of an item id, or null if it has no source.
     */
    public static Pair<String, String> parse(String id) {
        int index = id == null ? -1 : id.indexOf('_');
        if (index <= 0) {
            return null;
        }
        return new Pair<>(id.substring(0, index), id.substring(index + 1));
    }

    /**
     * The item id of a placement of a source.
     */
    public static String getStyleId(String placement, String source) {
        return source + "_" + placement;
    }

    /**
     * The source of an item, which names its ad style in stats.
     */
    public static String getStyleName(String itemId, String layerId) {
        Pair<String, String> style = parse(itemId);
        return style == null ? itemId : style.first;
    }

    /**
     * The unit id of a layer id ("ad:layer_abc" gives "abc").
     */
    public static String formatPid(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "";
        }
        return pid.startsWith(LAYER_PREFIX) ? pid.substring(LAYER_PREFIX.length()) : pid;
    }

    /**
     * The text of the asset of this name, "" when there is none.
     */
    public static String readString(String name, Context context) {
        try {
            return NetworkInfoUtils.readString(context.getAssets().open(name), true);
        } catch (Exception e) {
            return "";
        }
    }
}
