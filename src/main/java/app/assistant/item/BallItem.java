/*
 * Main entry item, whose pixel size and three timing values come from the params JSON. Its badge
 * shows when any item in the AssistiveItemManager list wants one.
 */
package app.assistant.item;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import assistant.manager.AssistiveItemManager;
import assistant.manager.DeviceUtils;
import com.jaltaro.assistanttouch.AppResources;

public class BallItem extends AssistiveItem {
    public int size;
    public long hiddenDurationMs;
    public long adsorptionDurationMs;
    public long transparentDurationMs;
    public boolean show;

    public BallItem() {
        sort = 0;
        funcType = "0";
        iconRes = AppResources.DrawableRes.at_entrance;
        titleRes = AppResources.StringRes.at_entrance;
        uid = "0";

        // The default of 43 dp is converted to pixels for the current display.
        size = DeviceUtils.dpToPx(43);
        hiddenDurationMs = 1000;
        adsorptionDurationMs = 100;
        transparentDurationMs = 3000;
        show = true;
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException  {
        JSONObject json = new JSONObject(params);

        // Only a positive sizeDp replaces the size; a missing or non-positive value keeps the
        // previous pixel size.
        int sizeDp = json.optInt("sizeDp", -1);
        if (sizeDp > 0) {
            size = DeviceUtils.dpToPx(sizeDp);
        }
        hiddenDurationMs = json.optLong("hiddenDurationMs", hiddenDurationMs);
        adsorptionDurationMs = json.optLong("adsorptionDurationMs", adsorptionDurationMs);
        transparentDurationMs = json.optLong("transparentDurationMs", transparentDurationMs);
        // Unlike the durations, a missing isShow resets show to true instead of keeping the
        // current value.
        show = json.optBoolean("isShow", true);
    }

    @Override
    public boolean needShowBadgeView(Context context) {
        // Returns true as soon as any managed item needs a badge; a null or empty list gives
        // false.
        List<AssistiveItem> items = AssistiveItemManager.getInstance().getItems();
        if (items == null) {
            return false;
        }
        for (AssistiveItem item : items) {
            if (item.needShowBadgeView(context)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean performAction(Context context) {
        super.performAction(context);
        return true;
    }
}
