package app.ads.ironsource;

import ads.core.AdContext;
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
}
