/*
 * Picks the request manager for network-based loaders: when the config enables parallel loading
 * for networkUnifiedId, with true as default, it creates one from adContext, the network id and
 * params; otherwise it falls back to the base AdLoader manager.
 */
package ads.loader;

import com.talnero.common.assertions.Logger;

import ads.core.AdConfigManager;
import ads.core.AdContext;
import ads.core.AdLoader;
import ads.manager.AdRequestManager;

public abstract class UnifiedAdLoader extends AdLoader {

	public UnifiedAdLoader(AdContext context) {
		super(context);
	}

	@Override
	public AdRequestManager createAdRequestManager() {
		boolean needParallelCountUnified = AdConfigManager.isParallelEnabled(networkUnifiedId, true);
		Logger.debug("AD.NetworkUnifiedBase", "#createAdRequestManager sourceId = " + sourceId + "; networkUnifiedId = " + networkUnifiedId + "; needParallelCountUnified = " + needParallelCountUnified);
		return needParallelCountUnified ? AdRequestManager.create(adContext, networkUnifiedId, params) : super.createAdRequestManager();
	}

}
