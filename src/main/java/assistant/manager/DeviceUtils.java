/*
 * Static helpers for the manager and request code. They read status-bar, navigation-bar and screen
 * sizes, convert dp to px, and decide whether a navigation bar is shown. They also forward stats
 * events to a settable listener and read package version codes and the app's own app-id metadata.
 * The bar helpers use the context held by GlobalStore rather than a parameter.
 */
package assistant.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.jaltaro.assistanttouch.openapi.StatsListener;
import com.talnero.common.cache.GlobalStore;

import java.lang.reflect.Method;
import java.util.HashMap;

public class DeviceUtils {

    /**
     * Finds the framework dimen by name; if it is absent the id is 0 and getDimensionPixelSize
     * throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight() {
        Resources resources = GlobalStore.getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen","android");
        return resources.getDimensionPixelSize(resourceId);
    }
    public static int getNavigationBarHeight() {
        Resources resources = GlobalStore.getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Returns 0 for a null context, otherwise the width in pixels from application resources.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp to px
     */
    public static int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28. Uses system density, not a context.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Starts from the framework config_showNavigationBar flag, false if the resource is missing,
     * then lets the system property qemu.hw.mainkeys override it. "1" means no bar and "0" means a
     * bar; any other value or a reflection failure keeps the framework answer.
     */
    public static boolean hasNavigationBar() {
        Resources resources = GlobalStore.getContext().getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = false;
        if (id > 0) {
            hasNav = resources.getBoolean(id);
        }
        try {
            // SystemProperties is a hidden class reached by reflection; get is static, so the
            // receiver passed to invoke is ignored.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) getMethod.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            if ("1".equals(navBarOverride)) {
                hasNav =  false;
            }
            else if ("0".equals(navBarOverride)) {
                hasNav =  true;
            }
        } catch (Exception e) {

        }
        return hasNav;
    }

    /**
     * While null, report drops events silently.
     */
    public static StatsListener reporter;
    public static void report(Context context, String eventId, HashMap<String, String> map) {
        if (reporter != null) {
            reporter.onEvent(context, eventId, map);
        }
    }

    /**
     * Returns -1 when the package is not installed or the lookup fails; the request code treats
     * values above 0 as installed.
     */
    public static int getVersionCode(Context context, String pkgName) {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {};
        return versionCode;
    }

    public static String getAppId(Context context) {
        String appId = null;
        try {
            // A null context also ends up in the catch and yields null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key, or missing metadata (which throws), leaves appId null.
            appId = appInfo.metaData.getString("com.talnero.ads.KEY_APP_ID");
        } catch (Exception e) {// 如果找不到就返回默认的
        }
        return appId;
    }
}
