/*
 * Share entry. performAction first tries a share intent built from params. When that cannot start,
 * it falls back to a dialog offering to install a sharing app from the store, or to a toast when
 * no store page resolves. isValid accepts the item if either intent resolves.
 */
package app.assistant.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ShareDialog;
import com.jaltaro.assistanttouch.AppResources;
import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.assertions.Logger;
import com.talnero.common.ui.ErrorReporter;

public class ShareItem extends AssistiveItem {
    public String jumpAction;
    public String jumpUrl;
    public String promoteTitle;
    public String promoteContent;

    public ShareItem() {
        sort = 1;
        funcType = "1";
        iconRes = AppResources.DrawableRes.at_item_share;
        titleRes = AppResources.StringRes.at_share;
        uid = "1";
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException  {
        // The base hook is empty. The JSON parse below throws on an empty or malformed params
        // string, and parseJson logs it.
        super.parseParams(context, params);
        JSONObject jo = new JSONObject(params);

        jumpAction = jo.optString("jumpAction");
        jumpUrl = jo.optString("jumpUrl");

        promoteTitle = jo.optString("promoteTitle");
        promoteContent = jo.optString("promoteContent");
    }

    @Override
    public boolean isValid(Context context) {
        return super.isValid(context)
                && (buildShareIntent(context) != null
                    || buildMarketIntent(context) != null);
    }

    @Override
    public boolean performAction(Context context) {
        Intent shareIntent = buildShareIntent(context);
        boolean startOnSuccess = false;
        // A start that throws counts as a failure and moves on to the fallback.
        if (shareIntent != null && shareIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(shareIntent);
                startOnSuccess = true;
            } catch (Exception e) {
            }
        }

        if (!startOnSuccess) {
            // The dialog needs the top activity's FragmentManager, so without a top activity only
            // the log line is produced.
            if (AssistantZygoteProvider.getTopActivity() == null) {
                Logger.error("AT.Share", "#installPartnerApp break cause of has no hostAct");
            } else {
                Intent marketIntent = buildMarketIntent(context);
                if (marketIntent != null && marketIntent.resolveActivity(context.getPackageManager()) != null) {
                    // ShareDialog.instance is a shared instance, and its title, content and
                    // callback are overwritten on each fallback.
                    if (ShareDialog.instance == null) {
                        ShareDialog.instance = new ShareDialog();
                    }
                    ShareDialog dialog = ShareDialog.instance;
                    dialog.title = promoteTitle;
                    dialog.content = promoteContent;
                    dialog.callback = new ShareInstallCallback(this, context, marketIntent);
                    dialog.show(AssistantZygoteProvider.getTopActivity().getFragmentManager(), null);
                } else {
                    ErrorReporter.showToast(AppResources.StringRes.at_toast_install_failed, Toast.LENGTH_SHORT);
                }
            }
        }

        // The clicked flag is stored whatever the outcome, so the badge rules treat even a failed
        // share as clicked.
        super.performAction(context);
        return true;
    }

    public final Intent buildShareIntent(Context context) {
        Intent intent = new Intent();
        // Without jumpUrl, the intent uses a custom action that carries this app's package name.
        // With it, the intent uses the configured action or ACTION_VIEW on that URL.
        if (TextUtils.isEmpty(jumpUrl)) {
            intent.setAction("com.talnero.action.external.SEND_SELF");
            intent.putExtra("package_name", context.getPackageName());
        } else {
            intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
            intent.setData(Uri.parse(jumpUrl));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null ? intent : null;
    }

    /**
     * Targets a fixed store details page restricted to the store app package, and returns null
     * when the store is absent.
     */
    public final Intent buildMarketIntent(Context context) {
        Uri uri = Uri.parse("market://details?id=com.lenovo.anyshare.gps");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null ? intent : null;
    }
}
