package ads.admob;

import ads.core.AdContext;
import ads.loader.UnifiedAdLoader;

public abstract class AdMobBaseLoader extends UnifiedAdLoader {

    /**
     * Every AdMob loader shares this network id and params, set before any subclass constructor
     * body runs.
     */
    public AdMobBaseLoader(AdContext context) {
        super(context);
        networkUnifiedId = "admob";
        params = "1000, 2000";
    }

}
