package ads.applovin;

import ads.core.AdContext;
import ads.loader.UnifiedAdLoader;

public abstract class AppLovinBaseLoader extends UnifiedAdLoader {

    /**
     * Every AppLovin loader shares this sdkName and errorCodes list, set before any subclass
     * constructor body runs.
     */
    public AppLovinBaseLoader(AdContext context) {
        super(context);
        sdkName = "applovin";
        errorCodes = "1000, 2000";
    }

}
