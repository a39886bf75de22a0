/*
 * Fixes the network id to "adcolony" and the params string for every AdColony loader built on the
 * unified base.
 */
package ads.adcolony;

import ads.loader.UnifiedAdLoader;
import ads.core.AdContext;

public abstract class AdColonyBaseLoader extends UnifiedAdLoader {
	public AdColonyBaseLoader(AdContext context) {
		super(context);
		networkUnifiedId = "adcolony";
		params = "1000, 2000";
	}
}
