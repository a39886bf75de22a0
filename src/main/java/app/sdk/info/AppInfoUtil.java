package app.sdk.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talnero.auth.AuthManager;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.AppInfo;

/**
 * The app and SDK values that the cloud config request and the ad reports send.
 */
public class AppInfoUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app id from the manifest meta-data com.talnero.ads.KEY_APP_ID.
     */
    public static String getAppId(Context context) {
        return AppInfo.getAppId(context);
    }

    public static String getGameId(Context context) {
        return getAppId(context);
    }

    public static String getAppVersion(Context context) {
        return AppInfo.getAppVersion(context);
    }

    public static String getSdkVersion() {
        return "1.2.6.0";
    }

    public static int getSdkVersionCode() {
        return 126;
    }

    /**
     * The channel from the manifest meta-data com.jaltaro.channel, "" when it is not set.
     */
    public static String getReleaseChannel() {
        try {
            Context context = GlobalStore.getContext();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("com.jaltaro.channel");
            return channel == null ? "" : channel;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserId() {
        return AuthManager.getUserId();
    }
}
