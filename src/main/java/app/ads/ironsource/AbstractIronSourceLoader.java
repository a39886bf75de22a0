package app.ads.ironsource;

import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.loader.UnifiedAdLoader;

public abstract class AbstractIronSourceLoader extends UnifiedAdLoader {


    /**
     * Subclasses overwrite networkUnifiedId after this constructor runs, so "ironsource" is only the
     * default.
     */
    public AbstractIronSourceLoader(AdContext context) {
        super(context);
        networkUnifiedId = "ironsource";
        params = "1000, 2000";
    }

    /**
     * The started request of the placement that has no answer yet, or null.
     */
    public final AdRequest2 requestOf(String placementId) {
        for (AdRequest2 waiting : requests) {
            if (waiting.placementId.equals(placementId)) {
                return waiting;
            }
        }
        return null;
    }
}
