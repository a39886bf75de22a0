/*
 * SQLite helper for the adcache database at version 1, whose single table stores cached ads under
 * a unique, non-null key.
 */
package ad.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnero.common.assertions.Logger;

public class AdCacheDatabase extends SQLiteOpenHelper {

    public AdCacheDatabase(Context context) {
        super(context, "adcache", null, 1);
    }

    public boolean deleteByKey(String key) {
        try {
            // Deletes every row whose key matches. An exception is logged and returns false, while
            // a key that matches no row still returns true.
            getWritableDatabase().delete("sharemob_ad_cache", "key" + "=?", new String[]{key});
            return true;
        } catch (Exception e) {
            Logger.logError("AdCacheHelper", e);
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + "sharemob_ad_cache" + " (" +
                "key" + " TEXT NOT NULL UNIQUE," +
                "p_id" + " TEXT NOT NULL," +
                "body TEXT," +
                "expire INTEGER NOT NULL DEFAULT 0," +
                "sdk_v TEXT" + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only reruns the IF NOT EXISTS create, so existing rows stay.
        onCreate(db);
    }
}
