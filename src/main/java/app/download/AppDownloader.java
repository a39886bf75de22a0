/*
 * Tracks one DownloadManager download by its id and, when a completion broadcast arrives, opens
 * the system package installer on the downloaded APK. The content observer logs progress on each
 * change notification by querying that download's row. The broadcast receiver checks install
 * permission on Android O and later before calling openDownloadedApk. downloadId is the shared
 * key: progress queries filter on it, and installation goes ahead only when the broadcast carries
 * the same id.
 */
package app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltaro.assistanttouch.AppResources;
import com.talnero.common.assertions.Logger;
import com.talnero.common.ui.ErrorReporter;

import java.io.File;

public class AppDownloader {

    /**
     * Id of the tracked download; openDownloadedApk acts only on broadcasts whose
     * EXTRA_DOWNLOAD_ID equals this value.
     */
    public long downloadId;
    public Context context;
    public DownloadManager downloadManager;

    public DownloadObserver observer;
    public DownloadReceiver receiver;

    public AppDownloader(Context context) {
        this.context = context;

        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.observer = new DownloadObserver(new Handler());
        this.receiver = new DownloadReceiver();
    }

    public class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // 查看下载进度
            logDownloadProgress();
        }
    }

    /**
     * Without install permission on O and later, it only shows a download-complete toast;
     * otherwise it opens the installer. Either way it then unregisters the observer and itself
     * from the stored context, so a later broadcast reaches neither.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("AT.AppDownloadManager", "DownloadReceiver#onReceive SDK_INT = " + Build.VERSION.SDK_INT);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (context.getPackageManager().canRequestPackageInstalls()) {
                    openDownloadedApk(context, intent);
                } else {
                    ErrorReporter.showToast(context.getResources().getString(AppResources.StringRes.at_toast_download_complete), Toast.LENGTH_SHORT);
                }
            } else {
                openDownloadedApk(context, intent);
            }
            AppDownloader.this.context.getContentResolver().unregisterContentObserver(observer);
            AppDownloader.this.context.unregisterReceiver(receiver);
        }
    }

    /**
     * If the cursor is null or empty, all three slots stay 0, so the log reads 0/0 with
     * hasComplete = true. Example: 512 of 2048 bytes logs 512/2048 hasComplete = false.
     */
    public final void logDownloadProgress() {
        int[] bytesAndStatus = new int[]{0, 0, 0};
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                //已经下载的字节数
                bytesAndStatus[0] = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // 总需下载的字节数
                bytesAndStatus[1] = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The finally block closes the cursor even when getColumnIndexOrThrow throws for a
            // missing column.
            if (cursor != null) {
                cursor.close();
            }
        }

        Logger.info("AT.AppDownloadManager", "loading process：" + bytesAndStatus[0]
                + "/" + bytesAndStatus[1]
                + " hasComplete = " + (bytesAndStatus[0] >= bytesAndStatus[1]));
    }

    /**
     * Builds an ACTION_VIEW intent with the package-archive MIME type and starts it, getting the
     * file Uri in a different way for each API level. A broadcast whose id (read as -1 when
     * absent) differs from downloadId does nothing.
     */
    public final void openDownloadedApk(Context context, Intent intent) {
        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        //达到下载的apk ID后，进行解析
        Intent install = new Intent();
        // Starting an activity from a non-Activity context, such as the one a receiver gets,
        // requires NEW_TASK.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);
        if (completeDownloadId == downloadId) {
            Uri uriForDownloadedFile = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                uriForDownloadedFile = downloadManager.getUriForDownloadedFile(completeDownloadId);
            } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                DownloadManager dManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                File file = null;
                if (completeDownloadId != -1) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    // 根据返回的downloadId查询下载信息
                    query.setFilterById(completeDownloadId);
                    // Filtering on STATUS_SUCCESSFUL means a failed or still-running download
                    // returns no row, which leaves file null.
                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                    Cursor c = dManager.query(query);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (!TextUtils.isEmpty(localUri)) {
                                file = new File(Uri.parse(localUri).getPath());
                            }
                        }
                        c.close();
                    }
                }

                uriForDownloadedFile = file == null ? null : Uri.fromFile(file);
            } else {
                uriForDownloadedFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider",
                        new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.apk"));
                // Grants the installer temporary access to the content Uri; without it the
                // installer cannot read the file.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // A failed download has no file to install.
            if (uriForDownloadedFile == null) {
                return;
            }
            install.setDataAndType(uriForDownloadedFile, "application/vnd.android.package-archive");
            context.startActivity(install);
        }
    }
}
