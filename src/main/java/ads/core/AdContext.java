package ads.core;

import android.app.Activity;
import android.content.Context;

import adsdk.core.layer.AdLayerRegistry;
import sdk.core.runtime.AppContext;

/**
 * What the loaders share: the application, the current activity, the layers and the session.
 */
public class AdContext {
    private final AdSession session = new AdSession();

    public Context getContext() {
        return AppContext.getContext();
    }

    public Activity getActivity() {
        return AppContext.getCurrentActivity();
    }

    public AdLayerRegistry getStatsRegistry() {
        return AdLayerRegistry.getInstance();
    }

    public AdSession getSession() {
        return session;
    }
}
