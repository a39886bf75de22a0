/*
 * Plain record for one row of the ad cache table, holding its key, placement id, body, expiry and
 * SDK version; toString prints every field for logging.
 */
package ad.storage;

public class AdCache {

    public String key;
    public String placementId;
    public String body;
    public long expire;
    public String sdkVersion;

    @Override
    public String toString() {
        return "AdCache{" +
                "mKey='" + key + '\'' +
                ", mPlacementId='" + placementId + '\'' +
                ", mBody='" + body + '\'' +
                ", mExpire=" + expire +
                ", mSDKVersion='" + sdkVersion + '\'' +
                '}';
    }
}
