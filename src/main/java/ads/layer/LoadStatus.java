package ads.layer;

/**
 * A layer's load state: code 1 = check again after delay ms, 2 = done, 3 = done for now with an
 * anchor result; any other code = keep loading.
 */
public class LoadStatus {
    public int code;
    public long delay;

    public LoadStatus(int code, long delay) {
        this.code = code;
        this.delay = delay;
    }
}
