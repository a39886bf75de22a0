package app.ads.unityads;

import ads.core.AdContext;
import ads.loader.UnifiedAdLoader;

public abstract class UnityAdLoaderBase extends UnifiedAdLoader {
    public UnityAdLoaderBase(AdContext adContext) {
        super(adContext);
        // Subclasses inherit this network id and timeout setting.
        this.networkUnifiedId = "unityads";
        this.params = "1000, 2000";
    }
}
