package adsdk.core.base;

import ads.core.AdResult;

import java.util.List;

/**
 * Load results of a layer (adGroupId is the layer id), or of one network request.
 */
public interface AdWrapperLoadListener extends AdErrorListener {

    void onAdLoaded(String adGroupId, List<AdResult> adWrappers);
}
