package ads.fyber;

import ads.loader.UnifiedAdLoader;
import ads.core.AdContext;

/**
 * Base for Fyber loaders: sets network "fyber" and leaves priority unchanged.
 */
public abstract class FyberLoaderBase extends UnifiedAdLoader {
    public FyberLoaderBase(AdContext adContext) {
        super(adContext);
        this.networkUnifiedId = "fyber";
    }
}
