package ads.layer;

/**
 * Why a layer is loaded: a background load on resume, a preload into the cache, or a load for an
 * ad that is wanted now. A later step (higher order) takes over a running load of the layer.
 */
public enum LoadStep {
    BACKLOAD(0),
    PRELOAD(1),
    STARTLOAD(2);

    private final int order;

    LoadStep(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
