/*
 * Decides how the update package is obtained and installs a copy that was already downloaded.
 * jumpByType reads the jump code from the upgrade info held by UpdateConfig. It then opens the
 * Play store or the other store's page, and falls back to the in-app download when that attempt
 * returns false; MANUAL goes straight to the in-app download. installDownloadedFile takes the
 * saved path from PrefsStore and installs only when the file's recorded version code and MD5 match
 * the current upgrade info.
 */
package app.update.flow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talnero.common.utils.AppInfo;
import app.update.common.FileUris;
import app.update.common.PrefsStore;
import app.update.download.DownloadManager2;
import app.update.jump.StoreJumper;
import app.upgrade.stats.UpdateStats;
import com.talnero.common.assertions.Logger;
import com.talnero.update.openapi.UpdateManager.UpdateCallback;

import java.io.File;

public class InstallHelper {
    public static void jumpByType(Context context, UpdateCallback callback) {

            // The code comes from UpdateConfig.getJumpTypeCode. For example, 2 gives SHAREIT, and
            // the -1 returned when no upgrade info is loaded gives UNKNOWN.
            JumpType type = getJumpType();
        switch(type) {
        case GP:
            if(!tryGooglePlay(context, callback)) {
                downloadInApp(context, callback);
            }
            break;
        case SHAREIT:
            if(!tryShareIt(context, callback)) {
                downloadInApp(context, callback);
            }
            break;
        case MANUAL:
            downloadInApp(context, callback);
            break;
        case UNKNOWN:
            // UNKNOWN only logs, so the callback gets no call on this path.
            Logger.info("DownloadUtils", "Get jump type error and do nothing!");
        }
    }

    /**
     * Opens the game's page in the Play store app. Returns false if it cannot be started; on
     * success source "1" is reported.
     */
    public static boolean tryGooglePlay(Context context, UpdateCallback callback) {
        try {
            // The market URI uses this app's own package name. setPackage limits the intent to the
            // Play store app, so startActivity throws when that app is absent, which leads to the
            // in-app download.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setPackage("com.android.vending");
            // NEW_TASK is required because the context passed in can be an application context
            // rather than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        // Reported only after startActivity returned without throwing.
        UpdateStats.reportAppDownloadStart(context, "1");
        return true;
    }

    public static void downloadInApp(Context context, UpdateCallback callback) {
        DownloadManager2.getInstance().start(context, callback);
    }

    public static boolean tryShareIt(Context context, UpdateCallback callback) {
        return StoreJumper.openDownloadPage(context, callback);
    }

    public static boolean isDownloadedVersion() {
        // The version code saved with the download is compared to versionCode in the current
        // upgrade info, so a file from an earlier upgrade is not installed.
        int version = PrefsStore.getInstance().getInt("download_version", 0);
        return (UpdateConfig.getUpgradeInt("versionCode") == version);

    }

    public static boolean installDownloadedFile(Context context) {
        String path = PrefsStore.getInstance().getString("download_path", "");
        if(TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Short-circuit order runs the cheap file checks first and leaves the MD5, which reads the
        // whole file, for last.
        if(file.exists() && file.isFile() && isDownloadedVersion() && isMd5Valid(path)) {
            DownloadManager2.installWithPermission(context, FileUris.getUri(context, file));
            return true;
        }
        return false;
    }

    public static boolean isMd5Valid(String path) {
        String jsonMd5 = UpdateConfig.getUpgradeString("apkMd5");
        String fileMd5 = AppInfo.getFileMd5(path);
        // An empty file hash always fails. The match is exact string equality, so letter case must
        // agree with apkMd5 in the config.
        return (!TextUtils.isEmpty(fileMd5)) && (fileMd5.equals(jsonMd5));
    }

    public static JumpType getJumpType() {
        return JumpType.fromCode(UpdateConfig.getJumpTypeCode());
    }

}
