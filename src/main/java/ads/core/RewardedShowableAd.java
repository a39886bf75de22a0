package ads.core;

/**
 * A loaded rewarded ad. It does not extend AdShowable, so an interstitial and a rewarded ad are
 * told apart by type.
 */
public interface RewardedShowableAd {

    void show();

    boolean isReady();

    Object getAd();
}
