/*
 * Entry that opens a configurable destination. params supply a URL and an optional action, and
 * buildIntent turns them into a new-task intent only when some activity resolves it. The intent is
 * cached in cachedIntent by isValid or by the first performAction.
 */
package app.assistant.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.jaltaro.assistanttouch.AppResources;

public class JumpItem extends AssistiveItem {
    public String jumpUrl;
    public String jumpAction;
    /**
     * Once set, buildIntent returns it unchanged, so later changes to jumpUrl or jumpAction have
     * no effect.
     */
    public Intent cachedIntent;

    public JumpItem() {
        sort = 4;
        funcType = "4";
        iconRes = AppResources.DrawableRes.at_item_skip_icon;
        uid = "4";
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        JSONObject json = new JSONObject(params);

        // Missing keys become empty strings, which clears any preset URL.
        jumpAction = json.optString("jumpAction");
        jumpUrl = json.optString("jumpUrl");
    }

    @Override
    public boolean isValid(Context context) {
        // Besides checking, this fills cachedIntent as a side effect.
        return super.isValid(context) && (cachedIntent = buildIntent(context)) != null;
    }

    @Override
    public boolean performAction(Context context) {
        if (cachedIntent == null) {
            cachedIntent = buildIntent(context);
        }
        try {
            // A failed start returns false before the clicked flag is stored, so the badge still
            // treats the item as unclicked.
            context.startActivity(cachedIntent);
        } catch (Exception e) {
            return false;
        }
        super.performAction(context);
        return true;
    }

    public Intent buildIntent(Context context) {
        if (cachedIntent != null) {
            return cachedIntent;
        }
        if (TextUtils.isEmpty(jumpUrl)) {
            return null;
        }

        Intent intent = new Intent();
        // An empty jumpAction falls back to ACTION_VIEW.
        intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
        intent.setData(Uri.parse(jumpUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null ? intent : null;
    }
}
