/*
 * Sends analytics events through Stats.onEvent with the global context, either as "page_event" or
 * as "action_event". Each event carries an ordered string map. A non-empty extras map is
 * serialized to a JSON string under "extras". A null or empty map leaves that key out. A
 * serialization exception is swallowed, so the event is still sent without extras.
 */
package app.stats4;

import com.talnero.analytics.Stats;
import com.talnero.common.cache.GlobalStore;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class EventReporter {


    public static void reportEvent(String pve, String context_cur, LinkedHashMap<String, String> map) {
        // LinkedHashMap keeps the insertion order pve_cur, context_cur, then extras.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        // Page events always get "/0" appended, so pve "home" becomes "home/0".
        params.put("pve_cur", pve + "/0");
        params.put("context_cur", context_cur);
        if (map != null) {
            try {
                if (! map.isEmpty()) {
                    params.put("extras", new JSONObject(map).toString());
                }
            } catch (Exception e) {
            }
        }
        Stats.onEvent(GlobalStore.getContext(), "page_event", params);
    }

    public static void reportActionEvent(String pve, String context_cur, String action, LinkedHashMap<String, String> map) {
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        // The action is appended with no separator, so pve "home" and action "1" give "home1". The
        // action is also sent on its own under "action".
        params.put("pve_cur", pve + action);
        params.put("context_cur", context_cur);
        params.put("action", action);
        if (map != null) {
            try {
                if (map.size() > 0) {
                    params.put("extras", new JSONObject(map).toString());
                }
            } catch (Exception e) {
            }
        }
        Stats.onEvent(GlobalStore.getContext(), "action_event", params);
    }

}
