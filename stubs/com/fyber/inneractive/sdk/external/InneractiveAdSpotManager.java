/*
 * Stand-in for the Fyber Marketplace SDK: makes ad spots. A spot's request fills on the main
 * thread unless a test set the spot id to no-fill (NO_FILL) or error (CONNECTION_ERROR) in
 * stub.ads.AdNetworks; a destroyed spot reports nothing.
 */
package com.fyber.inneractive.sdk.external;

import java.util.concurrent.atomic.AtomicInteger;

import stub.ads.AdNetworks;

public class InneractiveAdSpotManager {

    private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();
    private final AtomicInteger spots = new AtomicInteger();

    public static InneractiveAdSpotManager get() {
        return instance;
    }

    public InneractiveAdSpot createSpot() {
        return new Spot("spot-" + spots.incrementAndGet());
    }

    private static class Spot implements InneractiveAdSpot {

        private final String localUniqueId;
        private InneractiveUnitController controller;
        private RequestListener listener;
        private volatile boolean ready;
        private volatile boolean destroyed;

        Spot(String localUniqueId) {
            this.localUniqueId = localUniqueId;
        }

        @Override
        public void destroy() {
            destroyed = true;
            ready = false;
        }

        @Override
        public void addUnitController(InneractiveUnitController controller) {
            this.controller = controller;
            controller.spot = this;
        }

        @Override
        public void setRequestListener(RequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void requestAd(final InneractiveAdRequest request) {
            // No network request is made: fill, no-fill or error is read from AdNetworks when
            // requestAd is called, and the outcome is reported in a later main-thread post instead
            // of after a server reply as in the Fyber SDK.
            final AdNetworks.Result result = AdNetworks.result(request.spotId);
            AdNetworks.post(() -> {
                if (destroyed) {
                    return;
                }
                if (result == AdNetworks.Result.FILL) {
                    controller.spotId = request.spotId;
                    ready = true;
                    listener.onInneractiveSuccessfulAdRequest(this);
                } else {
                    listener.onInneractiveFailedAdRequest(this, result == AdNetworks.Result.NO_FILL
                            ? InneractiveErrorCode.NO_FILL : InneractiveErrorCode.CONNECTION_ERROR);
                }
            });
        }

        @Override
        public InneractiveUnitController getSelectedUnitController() {
            return ready ? controller : null;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public String getLocalUniqueId() {
            return localUniqueId;
        }
    }
}
