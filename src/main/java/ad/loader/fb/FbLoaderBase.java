/*
 * Sets network id "fb" and priority 6 for every Audience Network loader extending it.
 */
package ad.loader.fb;

import ads.loader.UnifiedAdLoader;
import ads.core.AdContext;

public abstract class FbLoaderBase extends UnifiedAdLoader {
    public FbLoaderBase(AdContext adContext) {
        super(adContext);
        this.networkUnifiedId = "fb";
        this.priority = 6;
    }
}
