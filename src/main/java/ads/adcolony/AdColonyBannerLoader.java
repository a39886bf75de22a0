/*
 * Loads one AdColony banner and reports the outcome through the AdLoader base class. validate
 * accepts only requests whose prefix starts with "adcolonybanner-320x50". doStartLoad initializes
 * the SDK helper, stamps a start time on the request and asks for a banner-sized view. A
 * per-request BannerListener turns the SDK callbacks into loaded, error, impression and click
 * notifications, handing the view out through a BannerAdWrapper.
 */
package ads.adcolony;

import android.text.TextUtils;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.assertions.Logger;

import ads.core.AdContext;
import ads.core.AdLoader;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.AdViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AdColonyBannerLoader extends AdLoader {
	public AdColonyBannerLoader(AdContext context) {
		super(context);
	}

	@Override
	public int validate(AdRequest2 loader) {
		// The prefix check runs before super.validate, so a null request or one for another format
		// is refused with 9003 without reaching the base checks.
		if (loader != null && !TextUtils.isEmpty(loader.getPrefix()) && loader.getPrefix().startsWith("adcolonybanner-320x50")) {
			return super.validate(loader);
		}
		return 9003;
	}

	@Override
	public void doStartLoad(AdRequest2 loader) {
		AdColonyHelper.initialize();
		Logger.debug("AD.Loader.AdCBanner", "doStartLoad() " + loader.placementId);
		// The millisecond stamp under "st" is read back by the listener to log how long the
		// request took; the read falls back to 0 if it is missing.
		loader.put("st", System.currentTimeMillis());
		AdColony.requestAdView(loader.placementId, new BannerListener(loader), AdColonyAdSize.BANNER, new AdColonyAdOptions());
	}

	/**
	 * Bound to the request it was created for; wrapper stays null until the request is filled, and
	 * impression and click notifications pass that same wrapper.
	 */
	public class BannerListener extends AdColonyAdViewListener {
		public BannerAdWrapper wrapper;
		public AdRequest2 loader;

		public BannerListener(AdRequest2 loader) {
			this.loader = loader;
		}

		@Override
		public void onRequestFilled(AdColonyAdView adView) {
			Logger.debug("AD.Loader.AdCBanner", "onRequestFilled");
			long duration = System.currentTimeMillis() - loader.getLong("st", 0);

			List<AdResult> result = new ArrayList<>();
			wrapper = new BannerAdWrapper(adView);
			// The result is cached for 3600 * 1000 ms, one hour, and callers reach the SDK view
			// only through the wrapper's getView.
			result.add(new AdResult(loader, 3600 * 1000, wrapper, getAdExtras(wrapper)));

			Logger.debug("AD.Loader.AdCBanner", "onAdLoaded() " + loader.placementId + ", duration: " + duration);
			notifyLoaded(loader, result);
		}

		@Override
		public void onRequestNotFilled(AdColonyZone errorResult) {
			super.onRequestNotFilled(errorResult);
			Logger.debug("AD.Loader.AdCBanner", "onRequestNotFilled");

			// A null zone still yields an error with code 1, just without the zone text.
			AdError2 error = errorResult == null ? new AdError2(1) : new AdError2(1, errorResult.toString());

			long duration = System.currentTimeMillis() - loader.getLong("st", 0);
			Logger.debug("AD.Loader.AdCBanner", "onError() " + loader.placementId + " error: " + error.getMessage() + ", duration: " + duration);
			notifyAdError(loader, error);
		}

		@Override
		public void onOpened(AdColonyAdView adView) {
			super.onOpened(adView);
			Logger.debug("AD.Loader.AdCBanner", "onOpened");
			notifyAdImpression(wrapper);
		}

		@Override
		public void onClosed(AdColonyAdView adView) {
			super.onClosed(adView);
			Logger.debug("AD.Loader.AdCBanner", "onClosed");
		}

		@Override
		public void onLeftApplication(AdColonyAdView adView) {
			super.onLeftApplication(adView);
			Logger.debug("AD.Loader.AdCBanner", "onLeftApplication");
		}

		@Override
		public void onClicked(AdColonyAdView adView) {
			super.onClicked(adView);
			Logger.debug("AD.Loader.AdCBanner", "onClicked");
			notifyClicked(wrapper);
		}
	}

	public class BannerAdWrapper implements AdViewHolder {

		public AdColonyAdView adView;

		public BannerAdWrapper(AdColonyAdView adView) {
			this.adView = adView;
		}

		@Override
		public View getView() {
			return adView;
		}
	}
}
