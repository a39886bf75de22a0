package ads.core;

/**
 * A loaded interstitial that can be shown once it is ready.
 */
public interface AdShowable {

    void show();

    boolean isReady();

    /**
     * The network's own ad object, which the loader names when it reports the ad's events.
     */
    Object getAd();
}
