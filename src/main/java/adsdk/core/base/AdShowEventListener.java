package adsdk.core.base;

import ads.core.AdResult;

import java.util.Map;

/**
 * Events of a shown ad. Extra event types: 2 interstitial closed, 3 rewarded ad closed, 4 rewarded.
 */
public interface AdShowEventListener {

    void onAdImpression(String adGroupId, AdResult adResult);

    void onAdClicked(String adGroupId, AdResult adResult);

    void onAdExtraEvent(int eventType, String adGroupId, AdResult adResult, Map<String, Object> extraEventData);
}
