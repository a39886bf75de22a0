package ads.loader.mopub;

import ads.loader.UnifiedAdLoader;

import ads.core.AdContext;

/**
 * Tags the interstitial and rewarded loaders with network mopub. The banner loader extends
 * AdLoader directly and does not get this.
 */
public abstract class MopubLoaderBase extends UnifiedAdLoader {
	public MopubLoaderBase(AdContext adContext) {
		super(adContext);
		this.networkUnifiedId = "mopub";
	}
}
