/*
 * Holds one process-wide AdCacheDatabase, created lazily from the first Context passed in, and
 * deletes cached ad rows by key on a TaskRunner background task, for either a single key or a
 * list.
 */
package ad.cache;

import android.content.Context;

import ad.storage.AdCache;
import ad.storage.AdCacheDatabase;

import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.TaskRunner;

import java.util.LinkedList;
import java.util.List;

public class DbCacheHelper {
    public static volatile AdCacheDatabase instance;

    /**
     * Double-checked locking: the volatile field lets the fast path skip the lock, and the second
     * check inside the lock stops two threads from each creating a database.
     */
    public static AdCacheDatabase getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (DbCacheHelper.class) {
            if (instance != null) {
                return instance;
            }
            instance = new AdCacheDatabase(context);
        }
        return instance;
    }

    public static AdCacheDatabase getHelper(Context context) {
        return getInstance(context);
    }

    /**
     * Wraps one key in a one-element list so it takes the same background delete path as a batch.
     * The placement id is only logged.
     */
    public static void clearExpireAd(final Context context, final String key, String placementId) {
        Logger.debug("DBCacheHelper", "clearExpireAd: p_id=" + placementId + "; key=" + key);

        List<AdCache> list = new LinkedList<>();
        AdCache head = new AdCache();
        head.key = key;
        head.placementId = placementId;
        list.add(head);
        clearExpireAds(context, list);
    }

    /**
     * The list is iterated only when the task runs. Each key is deleted separately, and a failed
     * delete is logged inside deleteByKey without stopping the rest.
     */
    public static void clearExpireAds(final Context context, final List<AdCache> ads) {
        TaskRunner.submit(new TaskRunner.Task("sharemob_clear_expire_ad_cache") {
            @Override
            public void execute() {
                for (AdCache ad : ads) {
                    Logger.debug("DBCacheHelper", "clear ad : " + ad.key + "; p_id" + ad.placementId);
                    getHelper(context).deleteByKey(ad.key);
                }
            }
        });
    }
}
