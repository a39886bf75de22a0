/*
 * Entry that promotes installing other apps. parseParams builds promoteApps from a JSON array, and
 * isValid and performAction both prune apps that no longer need installing. performAction then
 * acts on the first remaining app through a store page, a deep link or a direct APK download,
 * depending on its jumpType.
 */
package app.assistant.item;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.AppDownloader;
import assistant.manager.DeviceUtils;
import com.jaltaro.assistanttouch.AppResources;
import com.talnero.common.assertions.Logger;

public class PromoteItem extends AssistiveItem {

    /**
     * Shared by parsing and both pruning passes; the config order decides which app performAction
     * picks.
     */
    public List<PromoteApp> promoteApps = new ArrayList<>();

    public PromoteItem() {
        sort = 3;
        funcType = "3";
        iconRes = AppResources.DrawableRes.at_item_more;
        titleRes = AppResources.StringRes.at_promote;
        uid = "3";
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        // params must be a JSON array; anything else throws here, before clear runs, so the
        // previous list stays intact and parseJson logs the error.
        JSONArray jsonArray = new JSONArray(params);

        promoteApps.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is read as a string and parsed again. An element that fails to parse
            // keeps null fields and is dropped by the check below.
            String jsonStr = jsonArray.optString(i);

            PromoteApp app = new PromoteApp();
            try {
                JSONObject json = new JSONObject(jsonStr);
                app.gameId = json.optString("gameId");
                // jumpType defaults to 3, which leads to the direct download path, and versionCode
                // defaults to -1.
                app.jumpType = json.optInt("jumpType", 3);
                app.downloadUrl = json.optString("downloadUrl");
                app.gpUrl = json.optString("gpUrl");
                app.friendLinkUrl = json.optString("friendLinkUrl");
                app.versionCode = json.optInt("versionCode", -1);
                app.packageName = json.optString("packageName");
            } catch (JSONException e) {}

            // Entries need both gameId and packageName.
            app = !TextUtils.isEmpty(app.gameId) && !TextUtils.isEmpty(app.packageName) ? app : null;

            int currentVersion;
            // An app installed with a positive version at least versionCode is skipped. For
            // example, installed 12 against versionCode 12 is dropped, while installed 11 is kept.
            if (app != null
                    && (currentVersion = DeviceUtils.getVersionCode(context, app.packageName)) > 0
                    && app.versionCode <= currentVersion) {
                app = null;
            }
            if (app != null) {
                promoteApps.add(app);
            }
        }
    }

    @Override
    public boolean isValid(Context context) {
        // Pruning here removes apps installed since parsing, and the item becomes invalid once
        // none remain.
        Iterator<PromoteApp> iterator = promoteApps.iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            PromoteApp app = iterator.next();
            if (!app.needsInstall(context)) {
                iterator.remove();
                continue;
            }
            sb.append(app.toString()).append("\n");
        }
        Logger.warn("AT.Promote", "all promoteApp size = " + promoteApps.size() + "\n" + sb.toString());

        return super.isValid(context) && promoteApps.size() > 0;
    }

    @Override
    public boolean performAction(Context context) {
        // Leading apps that no longer need installing are removed up to the first one that does;
        // apps after it are not checked.
        Iterator<PromoteApp> iterator = promoteApps.iterator();
        PromoteApp willDownloadApp = null;
        while (iterator.hasNext()) {
            PromoteApp next = iterator.next();
            if (next.needsInstall(context)) {
                willDownloadApp = next;
                break;
            }
            iterator.remove();
        }
        Logger.warn("AT.Promote", "will download promoteApp = " + willDownloadApp);
        // With nothing left to promote, it returns without storing the clicked flag.
        if (willDownloadApp == null) {
            return true;
        }

        String gameId = willDownloadApp.gameId;
        String url = willDownloadApp.downloadUrl;
        String gpUrl = willDownloadApp.gpUrl;
        String friendLinkUrl = willDownloadApp.friendLinkUrl;
        // Every direct download uses one fixed file name, so each new download replaces the
        // previous file.
        String fileName = "a.apk";
        String title = getFuncTitle(context);
        String description = funcBallDesc;

        boolean downloadByGp = false;
        // Type 1 opens gpUrl only in the store app. If that does not resolve or throws, control
        // falls through to the download path.
        if (willDownloadApp.jumpType == 1) {
            try {
                Uri uri = Uri.parse(gpUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    downloadByGp = true;
                }
            } catch (Exception e) {}

            if (downloadByGp) {
                return super.performAction(context);
            }
        }

        boolean downloadByLink = false;
        // Type 2 opens a deep link, building a default one from gameId when none is configured. It
        // then appends portal and game_id when absent, using ? or & depending on whether the link
        // already has a query.
        if (willDownloadApp.jumpType == 2) {
            if (TextUtils.isEmpty(friendLinkUrl)) {
                friendLinkUrl = "partnerapp://gamedetail.example/40?portal=atsdk" + "&game_id=" + gameId;
            }

            // For a link without a query, this adds ?portal=atsdk and then &game_id=<gameId>.
            if (!friendLinkUrl.contains("portal")) {
                if (!friendLinkUrl.contains("?")) {
                    friendLinkUrl += "?portal=atsdk";
                } else {
                    friendLinkUrl += "&portal=atsdk";
                }
            }

            if (!friendLinkUrl.contains("game_id")) {
                if (!friendLinkUrl.contains("?")) {
                    friendLinkUrl += "?game_id=" + gameId;
                } else {
                    friendLinkUrl += "&game_id=" + gameId;
                }
            }

            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(friendLinkUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = intent.resolveActivity(context.getPackageManager());
                if (componentName != null) {
                    context.startActivity(intent);
                    downloadByLink = true;
                }
            } catch (Exception e) {}

            if (downloadByLink) {
                return super.performAction(context);
            }
        }

        // a failed store or link jump falls back to downloading the apk directly
        boolean downloadByApkLink = willDownloadApp.jumpType == 1 || willDownloadApp.jumpType == 2
                || willDownloadApp.jumpType == 3;
        // Types outside 1 to 3 never download and only store the clicked flag.
        if (!downloadByApkLink) {
            return super.performAction(context);
        }

        AppDownloader downloader = new AppDownloader(context);
        // An earlier file with the same name in the app's external downloads folder is deleted
        // before the request is queued.
        File file = new File(downloader.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(downloader.context, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setMimeType("application/vnd.android.package-archive");
        // Any download already tracked by this downloader is removed before the new id is stored.
        downloader.downloadManager.remove(downloader.downloadId);
        downloader.downloadId = downloader.downloadManager.enqueue(request);
        // Progress is watched through the downloads content URI and completion through the
        // DOWNLOAD_COMPLETE broadcast, both handled by the downloader's own observer and receiver.
        downloader.context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloader.observer);
        downloader.context.registerReceiver(downloader.receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The clicked flag is stored once the download is queued, not when it completes.
        return super.performAction(context);
    }

}
