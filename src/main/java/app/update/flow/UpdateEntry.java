/*
 * Connects the update check to the dialog and the download. checkAndUpdate takes the shared
 * UpdateDialog, attaches a listener and shows it on the host activity. Confirm reports a click,
 * then installs an already downloaded APK that passes InstallHelper's version and MD5 checks. If
 * that fails, it removes the old system download and starts a new fetch by jump type. Cancel
 * reports a click and cancels through DownloadManager2. Each refusal to show is reported to the
 * callback as error 1005.
 */
package app.update.flow;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

import app.update.common.PrefsStore;
import app.update.download.DownloadManager2;
import app.upgrade.stats.UpdateStats;
import com.talnero.common.assertions.Logger;
import com.talnero.update.openapi.UpdateManager;
import com.talnero.update.openapi.UpdateManager.UpdateCallback;

public class UpdateEntry {
    public static UpdateDialog updateDialog;

    public static void checkAndUpdate(final Context context, final UpdateCallback callback) {
        updateDialog = UpdateDialog.getInstance();
        // The listener on the shared instance is replaced on every call, so it always uses the
        // latest context and callback.
        updateDialog.setListener(new UpdateDialog.DialogListener() {
            @Override
            public void onConfirm() {
                UpdateStats.reportDialogClick(context, "1");
                // Falls back to a fresh download whenever the saved file is missing, stale or
                // fails the MD5 check.
                if(!tryInstallDownloaded(context)) {
                    discardDownload(context, callback);
                }
            }

            @Override
            public void onCancel() {
                UpdateStats.reportDialogClick(context, "0");
                onDialogCancel(context, callback);
            }
        });
        showUpdateDialog(updateDialog, callback);
    }

    public static void cancelDownload(Context context, final UpdateCallback callback) {
        DownloadManager2.getInstance().cancel(context, callback);
    }

    public static boolean tryInstallDownloaded(Context context) {
        return installDownloaded(context);
    }

    public static void startDownload(Context context, UpdateCallback callback) {
        try {
            DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The id is stored as a string with "0" as its default. A non-numeric value makes
            // parseLong throw.
            long id = Long.parseLong(PrefsStore.getInstance().getString("download_id", "0"));
            dm.remove(id);
        } finally {
            // finally makes jumpByType run even when parsing or removal throws, though such an
            // exception still reaches the caller afterwards.
            InstallHelper.jumpByType(context, callback);
        }
    }

    public static void onDialogCancel(final Context context, UpdateCallback callback) {
        cancelDownload(context, callback);
    }

    public static boolean installDownloaded(Context context) {
        return InstallHelper.installDownloadedFile(context);
    }

    public static void discardDownload(Context context, UpdateCallback callback) {
        startDownload(context, callback);
    }

    public static void showUpdateDialog(final UpdateDialog updateDialog, UpdateCallback callback) {
        if(updateDialog == null) {
            Logger.debug("DialogManager", "#updateDialog = null");
            notifyError(callback, "#updateDialog is null and can't show dialog");
            return;
        }
        // A dialog already marked showing is not shown again; the callback receives 1005 instead.
        if(updateDialog.isShowing()) {
            Logger.info("DialogManager", "#showDialog showing return");
            notifyError(callback, "#updateDialoog isVisible");
            return;
        }
        Activity host = UpdateManager.getHostActivity();
        if(host == null) {
            Logger.info("DialogManager", "#showDialog activity null");
            notifyError(callback, "#showDialog activity is null and can't show dialog");
            return;
        }
        // The same flag drives both values: a forced update is not cancelable and gets a disabled
        // cancel button.
        updateDialog.setCancelable(!isForced());
        updateDialog.setUpdateContent(UpdateConfig.getUpgradeDescription(), !isForced());
        updateDialog.show(host.getFragmentManager(), "GameUpdateDialogFragment");
        Logger.info("DialogManager", "#showDialog");
        // Reported only after show has been called on the host's fragment manager.
        UpdateStats.reportDialogShow(host.getApplicationContext());
    }

    public static void notifyError(UpdateCallback callback, String errorMsg) {
        if(callback != null) {
            callback.onError(1005, errorMsg);
        }
    }

    public static boolean isForced() {
        return UpdateConfig.isForcedUpdate();
    }
}
