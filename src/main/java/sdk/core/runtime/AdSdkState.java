package sdk.core.runtime;

import android.content.Context;

import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.ads.loader.helper.AppLovinHelper;
import com.talnero.ads.loader.helper.FyberHelper;

import cloud.torranor.CloudConfig;
import sdk.core.settings.AdSettings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Which network SDKs have been started, and what they are started with.
 */
public class AdSdkState {
    /**
     * Whether the Facebook SDK has been started; the first loader to load starts it.
     */
    public static final AtomicBoolean facebookInitialized = new AtomicBoolean(false);
    public static final AtomicBoolean appLovinInitialized = new AtomicBoolean(false);

    /**
     * In debug mode the networks that have a testing mode are put in it.
     */
    public static void applyDebugSettings(Context context) {
        if (AdSettings.getInstance().isDebug()) {
            AdColonyHelper.setTestingMode(context);
            AppLovinHelper.setTestingMode(context);
            FyberHelper.setTestingMode(context);
        }
    }

    /**
     * The network's app key from the cloud config's app_key.
     */
    public static String getAppKey(Context context, String network) {
        return CloudConfig.getAppKey(network);
    }
}
