/*
 * Runs an in-app APK update download. start() reads the URL, game name and version from
 * UpdateConfig and builds the target file path. startDownload() then shows the progress dialog,
 * deletes the previously recorded file and binds DownloadService with the URL and file name. Once
 * connected, the service's progress listener drives the dialog, and progress 2f means the download
 * is finished. Every failure funnels into onFailure, which may exit the process for forced
 * updates. The static fields (context, callback, size, URL, name) are shared by the singleton and
 * by the static helpers used from the inner listeners.
 */
package app.update.download;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.talnero.common.assertions.Logger;
import com.talnero.common.ui.ErrorReporter;
import com.talnero.update.openapi.UpdateManager;
import com.talnero.update.openapi.UpdateZygoteProvider;
import com.talnero.update.service.DownloadService;

import app.update.flow.UpdateConfig;
import app.update.flow.UpdateDialog;
import app.upgrade.stats.UpdateStats;
import com.talnero.common.utils.AppInfo;
import app.update.util.DownloadFiles;
import app.update.common.PrefsStore;

import java.io.File;

public class DownloadManager2 {
    /**
     * volatile makes a fully built instance visible to threads that skip the lock in getInstance.
     */
    public static volatile DownloadManager2 instance;
    public static Context appContext;
    /**
     * Static, so the assignment in start() replaces the callback seen by every helper and
     * listener.
     */
    public static UpdateManager.UpdateCallback callback;
    /**
     * Set by prepareProgress. onFailure and the progress listener call methods on it, so
     * prepareProgress must run before either one.
     */
    public UpdateDialog progressTracker;
    public static int apkSize;
    public static String downloadUrl = "", apkName = "";
    public DownloadService service;
    /**
     * Mirrors bindService's result and is cleared by unbindService. The completion branch and
     * cancel() both check it.
     */
    public boolean bound;

    /**
     * Double-checked locking. The outer check avoids locking once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    public void start(Context context, UpdateManager.UpdateCallback callback) {
        String downUrl = UpdateConfig.getUpgradeString("downloadUrl");
        String gameName = UpdateConfig.getUpgradeString("gameName");
        String versionName = UpdateConfig.getUpgradeString("versionName");

        // appContext is assigned before buildApkPath, which falls back to the app name read from
        // it.
        appContext = context;
        this.callback = callback;
        downloadUrl = downUrl;
        apkName = buildApkPath(gameName, versionName);

        Logger.log("DownloadManagerUtils", "#download url is:" + downloadUrl + " , download name is:" + apkName);
        startDownload();
    }

    public final void startDownload() {
        // The dialog is shown even for an empty URL, because onFailure dismisses it on that path.
        prepareProgress();
        if (TextUtils.isEmpty(downloadUrl)) {
            onFailure("#downloadUrl is null");
            return;
        }
        deleteOldFile();
        bindDownloadService();
    }

    public final void deleteOldFile() {
        // Reads the file path stored under "download_path". Only a regular file is deleted, after
        // which the stored version is reset to 0. The stored path itself is left unchanged.
        File tagFile = new File(PrefsStore.getInstance().getString("download_path", ""));
        if (tagFile.exists() && tagFile.isFile()) {
            tagFile.delete();
            PrefsStore.getInstance().putInt("download_version", 0);
        }
    }

    public final void onFailure(String msg) {
        if (callback != null) {
            // Failures reach the callback with code 1006 and the message text.
            callback.onError(1006, msg);
        }
        progressTracker.dismiss();
        unbindService();
        UpdateStats.reportAppDownloadError(appContext, "3", msg);//表示客户端下载
        // For a forced update, the app closes all activities and exits. Any exception here is
        // swallowed.
        if (UpdateConfig.isForcedUpdate()) {
            try {
                UpdateZygoteProvider.finishAllActivities();
                System.exit(0);
            } catch (Exception e) {
            }
        }
    }

    public final void unbindService() {
        // The bound check prevents a second unbind after completion, failure or cancel has already
        // unbound.
        if (connection != null && bound) {
            appContext.unbindService(connection);
            bound = false;
        }
    }

    public final void prepareProgress() {
        // The configured long is narrowed to int, so sizes above Integer.MAX_VALUE wrap.
        apkSize = (int) UpdateConfig.getUpgradeLong("apkSize");
        progressTracker = UpdateDialog.getInstance();
        progressTracker.showProgress(apkSize);
    }

    public final void bindDownloadService() {
        Intent intent = new Intent(appContext, DownloadService.class);
        intent.putExtra("download_url", downloadUrl);
        intent.putExtra("download_name", apkName);
        // BIND_AUTO_CREATE creates the service if needed. The start statistic is reported whether
        // or not binding succeeded.
        bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        UpdateStats.reportAppDownloadStart(appContext, "3");//表示客户端下载
    }

    /**
     * Only spaces are stripped. For example, "My Game" and "1.2" give "MyGame-1.2.apk", which
     * DownloadFiles then resolves to an absolute path.
     */
    public final String buildApkPath(String gameName, String versionName) {
        String apkPath = "";
        if (TextUtils.isEmpty(gameName)) {
            gameName = AppInfo.getAppName(appContext);
        }
        apkPath = gameName.replace(" ", "") + "-" + versionName + ".apk";
        apkPath = DownloadFiles.getFile(apkPath).getAbsolutePath();
        return apkPath;
    }

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service's own binder type is required here to reach the DownloadService
            // instance.
            DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) binder;
            service = downloadBinder.getService();
            service.setContext(getAppContext());
            service.setProgressListener(new DownloadService.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    // Every progress value is forwarded first, including the 2f completion marker.
                    progressTracker.updateProgress(progress, getApkSize());
                    // 2f signals completion. Checking bound makes this branch run only once,
                    // because unbindSelf clears it. The dialog is then set to full (1f) and
                    // dismissed.
                    if (progress == 2f && isBound(DownloadManager2.this)) {
                        progressTracker.updateProgress(1f, getApkSize());
                        progressTracker.dismiss();
                        unbindSelf(DownloadManager2.this);
                        if (getCallback() != null) {
                            // Success is reported through onError with code 1002.
                            getCallback().onError(1002, "#download success!");
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // Routes service-side errors into the outer onFailure path.
                    notifyFailure(DownloadManager2.this, msg);
                }
            });
        }

        // Nothing is done on disconnect, so bound keeps its value until unbindService runs.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static Context getAppContext() {
        return appContext;
    }

    public static DownloadService setService(DownloadManager2 manager, DownloadService service) {
        manager.service = service;
        return service;
    }

    public static UpdateManager.UpdateCallback getCallback() {
        return callback;
    }

    public static UpdateDialog getProgress(DownloadManager2 manager) {
        return manager.progressTracker;
    }

    public static int getApkSize() {
        return apkSize;
    }

    public static boolean isBound(DownloadManager2 manager) {
        return manager.bound;
    }

    public static void unbindSelf(DownloadManager2 manager) {
        manager.unbindService();
    }

    public static void notifyFailure(DownloadManager2 manager, String msg) {
        manager.onFailure(msg);
    }

    /**
     * Without storage permission, asks the host activity for read and write access. It then polls
     * three times, 3000 ms apart, blocking the calling thread for up to 9 seconds. If permission
     * is still missing, it returns without installing, and any exception is only logged.
     */
    public static void installWithPermission(final Context context, final Uri uri) {
        try {
            if (!hasStoragePermission(context)) {
                Activity mainActivity = UpdateManager.getHostActivity();
                // With no host activity, no permission can be requested, so nothing is installed.
                if (mainActivity == null) {
                    Logger.log("DownloadManagerUtils", "#request permission failed for mainActivity is null");
                    return;
                }
                ErrorReporter.showMessage("Please allow read permission to install updated app !", Toast.LENGTH_LONG);
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(mainActivity, permissions, 0);
                // Poll a few times for the user's answer before giving up
                for (int i = 0; i < 3; i++) {
                    Thread.sleep(3000);
                    if (hasStoragePermission(context)) {
                        installApk(context, uri);
                        return;
                    }
                }
                return;
            }
            // With permission already held, installation starts immediately.
            installApk(context, uri);
        } catch (Exception e) {
            Logger.log("DownloadManagerUtils", "#install request permission failed :" + e.getMessage());
        }
    }

    public static void installApk(final Context context, final Uri uri) {
        UpdateStats.reportAppInstallStart(context, "3");//表示客户端下载
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N onward, the installer needs URI grant flags to read the package URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            // Reported once the installer activity has been launched, which is not when
            // installation completes.
            UpdateStats.reportAppInstallFinish(context, "3");//表示客户端下载
        } catch (Exception e) {
            Logger.log("DownloadManagerUtils", "#install apk failed :" + e.getMessage());
        }
    }

    public static boolean hasStoragePermission(Context context) {
        boolean result = false;
        // Below Android M, permissions are granted at install time, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = true;
        } else {
            int readGrant = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeGrant = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Either permission is enough, because the two results are combined with OR.
            result = readGrant == PackageManager.PERMISSION_GRANTED || writeGrant == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * With a bound service, this only registers a listener, and the statistic, unbind and code
     * 1007 follow when the service calls onCancel. Otherwise code 1008 is reported at once.
     */
    public void cancel(final Context context, final UpdateManager.UpdateCallback callback) {
        if (service != null && bound) {
            service.setCancelListener(new DownloadService.CancelListener() {
                @Override
                public void onCancel() {
                    UpdateStats.reportAppDownloadCancel(context, "3");//表示客户端下载
                    unbindSelf(DownloadManager2.this);
                    if (callback != null) {
                        callback.onError(1007, "#download cancel!");
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError(1008, "#dismiss update dialog!");
            }
        }
    }
}
