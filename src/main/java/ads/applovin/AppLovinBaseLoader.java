package ads.applovin;

import ads.core.AdContext;
import ads.loader.UnifiedAdLoader;

public abstract class AppLovinBaseLoader extends UnifiedAdLoader {

    /**
     * Every AppLovin loader shares this network id and params, set before any subclass
     * constructor body runs.
     */
    public AppLovinBaseLoader(AdContext context) {
        super(context);
        networkUnifiedId = "applovin";
        params = "1000, 2000";
    }

}
