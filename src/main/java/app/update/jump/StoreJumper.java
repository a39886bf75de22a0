/*
 * Opens the game detail URL from UpdateConfig with a VIEW intent in a new task. If launching
 * throws, it returns false and skips both the callback and the statistic. On success it reports
 * code 3003 through the callback's onError and records a download start with source "2".
 */
package app.update.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talnero.update.openapi.UpdateManager;

import app.update.flow.UpdateConfig;
import app.upgrade.stats.UpdateStats;

public class StoreJumper {

    public static boolean openDownloadPage(Context context, UpdateManager.UpdateCallback callback) {
        String url = UpdateConfig.getGameDetailUrl();
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // NEW_TASK allows starting the activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any launch failure, such as no app handling the URL, ends here with false.
            return false;
        }
        if (callback != null) {
            callback.onError(3003, "#Jump SHAREit success!");
        }
        UpdateStats.reportAppDownloadStart(context, "2");//表示“跳转SHAREit商店”下载
        return true;
    }
}
