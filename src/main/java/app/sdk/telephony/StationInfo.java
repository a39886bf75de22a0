package app.sdk.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talnero.common.cache.GlobalStore;

import org.json.JSONObject;

public class StationInfo {

    /**
     * The registered network's country and network codes (mcc, mnc); an empty object when the
     * device is on no mobile network.
     */
    public static JSONObject getStation() {
        JSONObject station = new JSONObject();
        try {
            TelephonyManager manager = (TelephonyManager) GlobalStore.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = manager.getNetworkOperator();
            if (operator != null && operator.length() > 3) {
                station.put("mcc", operator.substring(0, 3));
                station.put("mnc", operator.substring(3));
            }
        } catch (Exception e) {
        }
        return station;
    }
}
