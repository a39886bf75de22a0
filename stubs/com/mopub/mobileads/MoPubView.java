/*
 * Stand-in for the MoPub SDK: a banner, a real View. loadAd fills on the main thread unless a
 * test set the unit to no-fill or error in stub.ads.AdNetworks. MoPub's banner listener has no
 * impression; the stand-in records a show when the banner is first put on screen.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import stub.ads.AdNetworks;

public class MoPubView extends FrameLayout {

    public enum MoPubAdSize {
        HEIGHT_50
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;
    private boolean loaded;
    private boolean shown;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setKeywords(String keywords) {
    }

    public void setAdSize(MoPubAdSize size) {
    }

    public void loadAd() {
        final MoPubErrorCode error = MoPubErrorCode.of(adUnitId);
        AdNetworks.post(() -> {
            if (error == null) {
                loaded = true;
                listener.onBannerLoaded(this);
            } else {
                listener.onBannerFailed(this, error);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !shown) {
            shown = true;
            AdNetworks.shown("mopub", adUnitId);
        }
    }
}
