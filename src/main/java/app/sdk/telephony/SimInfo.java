/*
 * Reads the SIM's ISO country code from the telephony service of the globally stored context.
 */
package app.sdk.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talnero.common.cache.GlobalStore;

public class SimInfo {

    /**
     * The SIM's ISO country code, "" without a SIM.
     */
    public static String getSimCountry() {
        try {
            TelephonyManager manager = (TelephonyManager) GlobalStore.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String country = manager.getSimCountryIso();
            return country == null ? "" : country;
        } catch (Exception e) {
            // Any failure, such as a null context or service, also gives the empty result, so
            // callers never get null.
            return "";
        }
    }
}
