package ads.util;

import android.content.Context;

import com.talnero.net.NetworkInfoUtils;

public class AdStyleUtil {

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
