package app.ads.unityads;

import ads.core.AdContext;
import ads.loader.UnifiedAdLoader;

public abstract class UnityAdLoaderBase extends UnifiedAdLoader {
    public UnityAdLoaderBase(AdContext adContext) {
        super(adContext);
        // Subclasses inherit this source id and timeout setting.
        this.sourceId = "unityads";
        this.timeoutConfig = "1000, 2000";
    }
}
