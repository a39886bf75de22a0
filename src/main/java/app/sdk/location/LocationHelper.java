package app.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import com.talnero.common.cache.GlobalStore;

/**
 * The device's last known location, as the system keeps it; nothing here asks for a new fix.
 */
public class LocationHelper {
    private static volatile LocationHelper instance;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The newest last known location of the enabled providers as (latitude, longitude), or null
     * when there is none or the app may not read it.
     */
    public Pair<String, String> getLastLatLon() {
        try {
            LocationManager manager = (LocationManager) GlobalStore.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last == null) {
                return null;
            }
            return new Pair<>(String.valueOf(last.getLatitude()), String.valueOf(last.getLongitude()));
        } catch (Exception e) {
            return null;
        }
    }
}
