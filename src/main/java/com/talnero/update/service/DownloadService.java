package com.talnero.update.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.update.common.FileUris;
import app.update.common.PrefsStore;
import app.update.download.DownloadManager2;
import app.update.flow.UpdateConfig;
import app.upgrade.stats.UpdateStats;

import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.TaskRunner;
import com.talnero.net.NetworkInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK for DownloadManager2, which binds it with the extras "download_url" and
 * "download_name" (the target path). Progress, failure and cancel reach the listeners on the main
 * thread; progress is the fraction done, and 2f means finished.
 */
public class DownloadService extends Service {

    public static final String TAG = "DownloadService";

    public interface ProgressListener {
        void onProgress(float progress);

        void onFailure(String msg);
    }

    public interface CancelListener {
        void onCancel();
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public DownloadBinder binder = new DownloadBinder();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context context;
    public String downloadUrl;
    public String downloadName;
    public ProgressListener progressListener;
    public volatile CancelListener cancelListener;

    @Override
    public IBinder onBind(Intent intent) {
        downloadUrl = intent.getStringExtra("download_url");
        downloadName = intent.getStringExtra("download_name");
        return binder;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The download starts once the listener is set, so no progress is posted before anyone
     * listens.
     */
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
        TaskRunner.runTask(new TaskRunner.NamedTask("Update.download") {
            @Override
            public void execute() {
                download();
            }
        });
    }

    /**
     * Cancels the running download: it stops at the next block, the partial file is deleted and
     * the listener's onCancel follows on the main thread.
     */
    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public void download() {
        File file = new File(downloadName);
        String error = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("#download failed and status code = " + code);
            }
            long total = conn.getContentLengthLong();
            file.getParentFile().mkdirs();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buffer)) != -1 && cancelListener == null; ) {
                out.write(buffer, 0, n);
                done += n;
                // Posted once per whole percent, so a large file does not flood the main thread.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(total > 0 ? (float) done / total : 0f);
                }
            }
        } catch (Exception e) {
            error = e.toString();
        } finally {
            NetworkInfoUtils.close(in);
            NetworkInfoUtils.close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (cancelListener != null || error != null) {
            file.delete();
            Logger.debug(TAG, "#download stopped: " + (error == null ? "cancel" : error));
            postEnd(error);
            return;
        }
        PrefsStore.getInstance().putString("download_path", file.getAbsolutePath());
        PrefsStore.getInstance().putInt("download_version", UpdateConfig.getUpgradeInt("versionCode"));
        UpdateStats.reportAppDownloadFinish(context, "3");//表示客户端下载
        postProgress(2f);
        DownloadManager2.installWithPermission(context, FileUris.getUri(context, file));
    }

    public void postProgress(final float progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressListener.onProgress(progress);
            }
        });
    }

    /** A cancel wins over the error it may have caused. */
    public void postEnd(final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                } else {
                    progressListener.onFailure(error);
                }
            }
        });
    }
}
