/*
 * Describes one app to promote and decides whether it still needs installing.
 */
package app.assistant.item;

import android.content.Context;

import assistant.manager.DeviceUtils;

public class PromoteApp {

    public String gameId;
    public int jumpType;
    public String downloadUrl;
    public String gpUrl;
    public String friendLinkUrl;
    public int versionCode;
    public String packageName;

    /**
     * True when DeviceUtils reports a negative version or one below versionCode. For example,
     * installed 10 against versionCode 12 gives true, and versionCode -1 gives false for any
     * non-negative installed version.
     */
    public boolean needsInstall(Context context) {
        int currentVersion = DeviceUtils.getVersionCode(context, packageName);
        return  currentVersion < 0 || currentVersion < versionCode;
    }

    @Override
    public String toString() {
        return String.format("[gameId = %s, jumpType = %s, pkgName = %s, versionCode = %s]",
                gameId, jumpType, packageName, versionCode);
    }
}
