/*
 * Loads MoPub rewarded videos per request and reports load, failure, click, close and reward
 * events. MoPubRewardedVideos takes one static listener, so the loader installs unitListener,
 * which forwards each callback to the RewardedListener stored under its ad unit in listeners. A
 * RewardedListener owns a RewardedController that shows the video and checks readiness through the
 * static SDK calls for its placement. On success the listener clears same-layer waiting requests
 * through reportManualError and then reports a RewardedHolder result.
 */
package ads.loader.mopub;

import android.os.Build;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.talnero.ads.base.AdError2;
import com.talnero.ads.loader.helper.MopubHelper;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.TaskRunner;
import com.talnero.common.utils.app.InstallChecker;

import ads.core.AdContext;
import ads.core.AdRequest2;
import ads.core.AdResult;
import ads.core.RewardedShowableAd;
import sdk.core.runtime.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MopubRewardedLoader extends MopubLoaderBase {

	/**
	 * Default cache lifetime. getTimeoutConfig may replace it for this loader name.
	 */
	long cacheDuration = 13500000;

	/**
	 * The listener of each unit's newest request. MoPubRewardedVideos holds one listener for all
	 * units, so the loader gives it unitListener, which passes each callback to its unit's listener.
	 */
	private final Map<String, RewardedListener> listeners = new ConcurrentHashMap<>();

	/**
	 * Each callback looks up the unit's current listener at call time; the completion callback can
	 * name several units and is forwarded to each of them in turn.
	 */
	private final MoPubRewardedVideoListener unitListener = new MoPubRewardedVideoListener() {
		@Override
		public void onRewardedVideoLoadSuccess(String adUnitId) {
			listeners.get(adUnitId).onRewardedVideoLoadSuccess(adUnitId);
		}

		@Override
		public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
			listeners.get(adUnitId).onRewardedVideoLoadFailure(adUnitId, errorCode);
		}

		@Override
		public void onRewardedVideoStarted(String adUnitId) {
			listeners.get(adUnitId).onRewardedVideoStarted(adUnitId);
		}

		@Override
		public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
			listeners.get(adUnitId).onRewardedVideoPlaybackError(adUnitId, errorCode);
		}

		@Override
		public void onRewardedVideoClicked(String adUnitId) {
			listeners.get(adUnitId).onRewardedVideoClicked(adUnitId);
		}

		@Override
		public void onRewardedVideoClosed(String adUnitId) {
			listeners.get(adUnitId).onRewardedVideoClosed(adUnitId);
		}

		@Override
		public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
			for (String adUnitId : adUnitIds) {
				listeners.get(adUnitId).onRewardedVideoCompleted(adUnitIds, reward);
			}
		}
	};

	public MopubRewardedLoader(AdContext adContext) {
		super(adContext);

		sourceId = "mopubrwd";
		cacheDuration = getTimeoutConfig(sourceId, cacheDuration);
		InstallChecker.isInstalled(GlobalStore.getContext(), GlobalStore.getContext().getPackageName());
		// Sets the base loader's priority field to 1, which neither of the other two loaders here
		// does.
		priority = 1;
	}

	/**
	 * Same order as the interstitial loader: a prefix mismatch gives 9003, an API level below 11
	 * gives 9002, and a blocked placement gives 1001.
	 */
	@Override
	public int validate(AdRequest2 item) {
		if (item == null || TextUtils.isEmpty(item.prefix) || !item.prefix.startsWith("mopubrwd")) {
			return 9003;
		} else if (Build.VERSION.SDK_INT < 11) {
			return 9002;
		} else if (isBlocked(item)) {
			return 1001;
		} else {
			return super.validate(item);
		}
	}

	@Override
	public void doStartLoad(final AdRequest2 item) {
		if (isBlocked(item)) {
			notifyAdError(item, new AdError2(1001));
			return;
		}
		item.put("st", System.currentTimeMillis());
		Logger.info("AD.Loader.MopubRwd", "doStartLoad() " + item.placementId);

		// Unlike the other two loaders, this always goes through initializeRewardedVideo with
		// AppContext's current activity before loading, whatever state the SDK is in.
		TaskRunner.execute(new TaskRunner.Callback(){
			@Override
			public void callback(Exception e) {
				MopubHelper.initializeRewardedVideo(AppContext.getCurrentActivity(), new SdkInitializationListener() {
					@Override
					public void onInitializationFinished() {
						loadRewardedVideo(item);
					}
				});
			}
		});
	}

	private void loadRewardedVideo(AdRequest2 item) {
		// MoPubRewardedVideos holds a single static listener, so each load puts its own listener
		// under its unit, where unitListener passes that unit's callbacks. The handlers use
		// item.placementId, not the adUnitId argument.
		listeners.put(item.placementId, new RewardedListener(item));
		MoPubRewardedVideos.setRewardedVideoListener(unitListener);
		MoPubRewardedVideos.loadRewardedVideo(item.placementId);
		Logger.info("AD.Loader.MopubRwd", "doStartLoad ...");
	}

	/**
	 * 取第一个请求的layerSId，对等待中的同层请求返回错误并移除
	 */
	private void reportManualError(){
		// With no requests there is no layer to match and nothing to clear.
		if(requests.isEmpty()){
			return;
		}
		String token = requests.get(0).layerSId;
		Logger.infof("AD.Loader.MopubRwd","#manualErrorCallbackBySuccess layerSId=%s", new Object[]{token});

		// An empty layerSId matches nothing, so pending requests stay untouched.
		if(TextUtils.isEmpty(token)){
			return;
		}

		AdError2 error2 = new AdError2(9010);
		// The scan and removal run while holding lock; each pending request with the same layerSId
		// gets 9010 and is removed through the iterator, so the list is not changed outside the
		// iteration.
		synchronized (lock){
			Iterator<AdRequest2> itor = pendingRequests.iterator();
			while(itor.hasNext()){
				AdRequest2 pendingItem = itor.next();
				if(token.equals(pendingItem.layerSId)){
					notifyAdError(pendingItem, error2);
					itor.remove();
				}
			}
		}
	}

	private class RewardedListener implements MoPubRewardedVideoListener {

		/**
		 * One controller per request; impression, click, close and reward events all pass this
		 * same object, and the loaded holder wraps it too.
		 */
		private RewardedController controller;
		private AdRequest2 item;

		RewardedListener(AdRequest2 item) {
			this.item = item;
			controller = new RewardedController(){
				@Override
				public void show(){
					// Shows whatever video the SDK holds for the placement, then reports the
					// impression right after the show call.
					MoPubRewardedVideos.showRewardedVideo(item.placementId);
					MopubRewardedLoader.this.notifyAdImpression(controller);
				}

				@Override
				public boolean isReady(){
					return MoPubRewardedVideos.hasRewardedVideo(item.placementId);
				}
			};
		}

		@Override
		public void onRewardedVideoLoadSuccess(String adUnitId) {
			Logger.infof("AD.Loader.MopubRwd", "onRewardedVideoLoadSuccess: [%s] isLoaded = %s", new Object[]{item.placementId, controller.isReady()});
			// A success callback with no playable video is turned into VIDEO_NOT_AVAILABLE. The
			// switch maps that to 1 and does not block.
			if (!controller.isReady()) {
				onRewardedVideoLoadFailure(item.placementId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
				return;
			}

			// Runs before notifyLoaded, so same-layer waiting requests have already received 9010
			// when this result is reported.
			reportManualError();

			List<AdResult> results = new ArrayList<>();
			// cacheDuration is 13500000 unless getTimeoutConfig returned another value for
			// mopubrwd.
			results.add(new AdResult(item, cacheDuration,
					new RewardedHolder(controller), getAdExtras(controller)));
			notifyLoaded(item, results);
		}

		@Override
		public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
			Logger.infof("AD.Loader.MopubRwd", "onRewardedVideoLoadFailure: [%s] " + errorCode, new Object[]{item.placementId});
			int error;
			// NO_FILL and NETWORK_NO_FILL give 1001 and block the placement, WARMUP and
			// SERVER_ERROR give 2000, INTERNAL_ERROR and NO_CONNECTION give 1000, and
			// NETWORK_INVALID_STATE or any other code gives 1.
			switch (errorCode) {
				case NO_FILL:
                case NETWORK_NO_FILL:
					error = 1001;
					MopubRewardedLoader.this.block(item);
					break;
				case WARMUP:
                case SERVER_ERROR:
					error = 2000;
                    break;
				case INTERNAL_ERROR:
                case NO_CONNECTION:
                    error = 1000;
                    break;
				default:
					error = 1;
					break;
			}
			// Only the numeric code is kept, with no SDK code as the message, unlike the banner
			// and interstitial loaders.
			AdError2 adError = new AdError2(error);
			// Elapsed time since the "st" stamp; with st 2000 and now 2600 the log shows 600.
			long duration = System.currentTimeMillis() - item.getLong("st", 0);
			Logger.info("AD.Loader.MopubRwd","onError() " + item.placementId + " error: " +
					adError.getMessage() + ", duration: " + duration);
			notifyAdError(item, adError);
		}

		@Override
		public void onRewardedVideoStarted(String adUnitId) {
			Logger.info("AD.Loader.MopubRwd","onRewardedVideoStarted: ");
		}

		@Override
		public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
			Logger.info("AD.Loader.MopubRwd","onRewardedVideoPlaybackError: ");
		}

		@Override
		public void onRewardedVideoClicked(String adUnitId) {
			Logger.info("AD.Loader.MopubRwd","onRewardedVideoClicked: ");
			notifyClicked(controller);
		}

		@Override
		public void onRewardedVideoClosed(String adUnitId) {
			Logger.info("AD.Loader.MopubRwd","onRewardedVideoClosed: ");
            // Closing is reported as event 3 with the shared controller.
            notifyEvent(3, controller, null);
		}

		@Override
		public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
			Logger.info("AD.Loader.MopubRwd","onRewardedVideoCompleted: reward.isSuccessful = " + reward.isSuccessful());
			// Event 4 is sent only for a successful reward; an unsuccessful one is just logged.
			if (reward.isSuccessful()) {
				notifyEvent(4, controller, null);
			}
		}
	}

	/**
	 * Allows one show: after show succeeds, isReady stays false even if the SDK still holds a
	 * video for the placement.
	 */
	private class RewardedHolder implements RewardedShowableAd {

		private RewardedController controller;
		private boolean shown;

		RewardedHolder(RewardedController controller) {
			this.controller = controller;
		}

		@Override
		public Object getAd() {
			return this.controller;
		}

		@Override
		public void show() {
			if (!isReady()) {
				Logger.warn("AD.Loader.MopubRwd", "#show isCalled but it's not valid");
				return;
			}
			controller.show();
			shown = true;
		}

		@Override
		public boolean isReady() {
			if (shown) {
				return false;
			}
			return controller != null && controller.isReady();
		}
	}

	/**
	 * Lets a listener and its holder share showing and readiness for one placement without holding
	 * an SDK ad object.
	 */
	static abstract class RewardedController {
		abstract void show();
		abstract boolean isReady();
	}
}
