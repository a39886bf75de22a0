package app.stats4;

import com.talnero.analytics.Stats;
import com.talnero.common.cache.GlobalStore;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class EventReporter {


    /**
     * pve_cur gets "/0" appended. extras is added only for a non-empty map, as a single JSON
     * string. A null map, an empty map or a JSON failure leaves extras out.
     */
    public static void reportEvent(String pve, String context_cur, LinkedHashMap<String, String> map) {
        HashMap hs = new LinkedHashMap<String, String>();
        hs.put("pve_cur", pve + "/0");
        hs.put("context_cur", context_cur);
        if (map != null) {
            try {
                if (! map.isEmpty()) {
                    JSONObject json_temp = new JSONObject(map);
                    hs.put("extras", json_temp.toString());
                }
            } catch (Exception e) {
            }
        }
        Stats.onEvent(GlobalStore.getContext(), "page_event", hs);
    }

    public static void reportActionEvent(String pve, String context_cur, String action, LinkedHashMap<String, String> map) {
        HashMap hs = new LinkedHashMap<String, String>();
        // pve is followed directly by action, with no separator.
        hs.put("pve_cur", pve + action);
        hs.put("context_cur", context_cur);
        hs.put("action", action);
        if (map != null) {
            try {
                if (map.size() > 0) {
                    JSONObject json_temp = new JSONObject(map);
                    hs.put("extras", json_temp.toString());
                }
            } catch (Exception e) {
            }
        }
        Stats.onEvent(GlobalStore.getContext(), "action_event", hs);
    }

}
