package com.talnero.ads.loader.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.talnero.ads.base.AdError2;
import com.talnero.common.assertions.Logger;

import sdk.core.runtime.AdSdkState;
import sdk.core.runtime.AppContext;

import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceHelper {
    public static final String TAG = "IronSourceHelper";

    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Starts the IronSource SDK once with the cloud config's app key; without a key it is only
     * logged and a later call tries again.
     */
    public static void initializeIronSource() {
        if (initialized.get()) {
            return;
        }
        Context context = AppContext.getContext();
        String appKey = AdSdkState.getAppKey(context, "IronSource");
        if (TextUtils.isEmpty(appKey)) {
            Logger.debug(TAG, "#initializeIronSource appKey isNull");
            return;
        }
        if (initialized.compareAndSet(false, true)) {
            IronSource.init(context, appKey);
        }
    }

    /**
     * No fill gives 1001 and a network error 1000, as the other loaders report them; any other
     * error gives 1.
     */
    public static AdError2 parseISError(IronSourceError error) {
        if (error == null) {
            return new AdError2(1);
        }
        int code;
        switch (error.getErrorCode()) {
            case IronSourceError.NO_FILL:
                code = 1001;
                break;
            case IronSourceError.NETWORK_ERROR:
                code = 1000;
                break;
            default:
                code = 1;
                break;
        }
        return new AdError2(code, error.getErrorMessage());
    }
}
