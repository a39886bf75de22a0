/*
 * Base model for one menu entry. parseJson fills its fields from JSON config and passes the item's
 * params string to the parseParams hook, which subclasses override. Badge display is limited by
 * three preference values keyed by funcType: a clicked flag written by performAction, and a
 * last-shown timestamp and a daily show tally written by recordShown. needShowBadgeView reads all
 * three back. handleClick debounces taps, runs performAction and reports a click event, and
 * ItemComparator orders items for display.
 */
package app.assistant.item;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import app.stats.PullStats;
import assistant.manager.DeviceUtils;
import com.jaltaro.assistanttouch.AppResources;
import com.jaltaro.assistanttouch.openapi.OpenApiHelper;
import com.talnero.analytics.EventValues;
import com.talnero.common.assertions.Logger;
import com.talnero.common.assertions.Preferences;

public class AssistiveItem {
    private final static String TAG = "AT.AssistiveItem";

    /**
     * Must be non-empty for isValid to pass. parseJson sets it to an empty string when the key is
     * missing, and ItemComparator uses it to break ties.
     */
    public String uid;

    /**
     * Display order key; a negative value makes isValid fail.
     */
    public int sort;
    public String funcType;
    public int iconRes = AppResources.DrawableRes.at_item_skip_icon;
    public int titleRes;
    public String funcBallTitle;
    public String funcBallDesc;
    public String iconUrl;

    /**
     * Minimum gap in milliseconds between badge shows. parseJson reads it from config in minutes
     * and multiplies by 60,000, so 30 becomes 1,800,000.
     */
    public long viewInterval = 0;
    /**
     * Maximum number of badge shows per day, compared with the tally kept under the _show_r, key.
     */
    public int viewCount = 1;
    public String params;
    /**
     * Time of the last accepted tap, used for the 200 ms debounce in handleClick; it is kept per
     * instance and not persisted.
     */
    public long lastClickTime;

    /**
     * A configured title wins over the string resource. A bad titleRes throws inside the try and
     * yields an empty string instead of propagating.
     */
    public String getFuncTitle(Context context) {
        if (!TextUtils.isEmpty(funcBallTitle)) {
            return funcBallTitle;
        }
        try {
            return context.getResources().getString(titleRes);
        } catch (Exception e) {
            Logger.debug(TAG, funcType + "#getFuncTitle e = " + e);
        }
        return "";
    }

    /**
     * An item that was never clicked always shows its badge. After a click, the badge waits out
     * viewInterval and then appears at most viewCount times per day.
     */
    public boolean needShowBadgeView(Context context) {
        Preferences sp = OpenApiHelper.createConfig();
        boolean hasClicked = sp.getBoolean(funcType + "_clicked", false);
        Logger.info(TAG, "%s#needShowBadgeView hasClicked = %s", getFuncTitle(context), hasClicked);
        if (!hasClicked) {
            return true;
        }

        // if badgeViewInterval not legal, dont show view
        long showLastTimestamp = sp.getLong(funcType + "_show_ts,", 0L);
        Logger.info(TAG, "%s#needShowBadgeView showLastTimestamp = %s badgeViewInterval = %s", getFuncTitle(context), showLastTimestamp, viewInterval);
        // Timestamps in the future are ignored here, so a clock set backwards does not suppress
        // the badge. With viewInterval 0 this check never blocks.
        if (System.currentTimeMillis() > showLastTimestamp && System.currentTimeMillis() - showLastTimestamp < viewInterval) {
            Logger.info(TAG, "%s#needShowBadgeView return false cause of badgeViewInterval illegal", getFuncTitle(context));
            return false;
        }
        // if count today > max count, dont show it
        String dateFormat = "yyyyMMdd,";
        String currentDate = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date());
        String recorded = sp.getString(funcType + "_show_r,", "");
        int showCount = 0;
        // The tally is a day stamp and a comma followed by one S per show, so "<day>,SSS" splits
        // into two parts and gives a count of 3. A record from another day fails the contains test
        // and counts as 0.
        if (!TextUtils.isEmpty(recorded) && recorded.contains(currentDate)) {
            String[] split = recorded.split(",");
            if (split.length == 2) {
                showCount = split[1].length();
            }
        }
        Logger.info(TAG, "%s#needShowBadgeView showCount = %s badgeViewCountInDay = %s", getFuncTitle(context), showCount, viewCount);
        if (showCount >= viewCount) {
            Logger.info(TAG, "%s#needShowBadgeView return false cause of badgeViewCountInDay illegal", getFuncTitle(context));
            return false;
        }

        return true;
    }

    /**
     * Call this each time the badge is actually shown. It stamps the time, extends today's tally
     * or restarts it for a new day, and reports a show event.
     */
    public void recordShown(Context context) {
        Preferences sp = OpenApiHelper.createConfig();
        long currentMillis = System.currentTimeMillis();
        sp.setLong(funcType + "_show_ts,", currentMillis);

        String recorded = sp.getString(funcType + "_show_r,", "");
        String funcTitle = getFuncTitle(context);
        Logger.info(TAG, "%s#recordShown recorded = %s ts = %s", funcTitle, recorded, System.currentTimeMillis());
        String dateFormat = "yyyyMMdd,";
        String currentDate = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date());
        if (TextUtils.isEmpty(recorded) || !recorded.contains(currentDate)) {
            sp.setString(funcType + "_show_r,", currentDate + "S");
        } else {
            sp.setString(funcType + "_show_r,", recorded + "S");
        }

        HashMap<String, String> params = PullStats.getCommonParams(context);
        params.put("sid", PullStats.sessionId);
        params.put("funcType", funcType);
        DeviceUtils.report(context, "AT_BALL_SHOW", params);
    }

    public boolean isValid(Context context) {
        return !TextUtils.isEmpty(uid) && sort >= 0;
    }

    public void handleClick(Context context) {
        long currentMillis = System.currentTimeMillis();
        // Taps within 200 ms of the last accepted tap are dropped. The time is stored before
        // performAction, so a slow action still debounces.
        if (currentMillis - lastClickTime < 200) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        String funcTitle = getFuncTitle(context);
        Logger.info(TAG, "#handleClick sort = %s title = %s", sort, funcTitle);
        performAction(context);

        HashMap<String, String> params = PullStats.getCommonParams(context);
        params.put("sid", PullStats.sessionId);
        params.put("funcType", funcType);
        long duration = System.currentTimeMillis() - PullStats.sessionStartTime;
        // Session length is converted to seconds and bucketed, so 4,500 ms becomes 4.5 before
        // bucketing. A negative gap is reported as -1.
        params.put("duration", duration < 0 ? "-1" : EventValues.format(duration * 1.0f / 1000, PullStats.durationBuckets));
        DeviceUtils.report(context, "AT_BALL_CLICK", params);
    }

    /**
     * The base action only stores the clicked flag that needShowBadgeView reads. Subclasses call
     * it after their own work, mostly only when that work succeeds.
     */
    public boolean performAction(Context context) {
        OpenApiHelper.createConfig().setBoolean(funcType + "_clicked", true);
        return true;
    }

    /**
     * The local drawable shows at once. When iconUrl is set, Glide replaces it with a
     * circle-cropped remote image and uses the same drawable as placeholder.
     */
    public void loadIcon(Context context, ImageView icon) {
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        Glide.with(context).load(iconUrl)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(iconRes)).into(icon);
    }

    /**
     * Missing keys keep current values, except uid and params, which become empty strings. A
     * JSONException from a subclass parseParams, for example on an empty params string, is logged
     * and swallowed, and fields already set stay in place.
     */
    public void parseJson(Context context, JSONObject params) {
        try {
            uid = params.optString("uid");
            sort = params.optInt("sort", sort);
            funcBallTitle = params.optString("funcBallTitle", funcBallTitle);
            funcBallDesc = params.optString("funcBallDesc", funcBallDesc);
            iconUrl = params.optString("iconUrl", iconUrl);
            viewCount = params.optInt("viewCount", viewCount);
            viewInterval = params.optLong("viewInterval", viewInterval) * TimeUnit.MINUTES.toMillis(1);
            this.params = params.optString("params");
            parseParams(context, this.params);
        } catch (JSONException e) {
            Logger.error(TAG, String.format("%s#parseJson e = %s", funcType, e));
        }
    }

    public void parseParams(Context context, String params) throws JSONException  {
    }

    /**
     * Sorts ascending by sort, and equal sorts fall back to descending uid order, so both items
     * need a non-null uid.
     */
    public static class ItemComparator implements Comparator<AssistiveItem> {

        @Override
        public int compare(AssistiveItem i1, AssistiveItem i2) {
            return i1.sort == i2.sort ? i2.uid.compareTo(i1.uid) : i1.sort - i2.sort;
        }
    }
}
