/*
 * Dialog callback that starts its stored intent on install and logs any launch failure; cancel
 * does nothing.
 */
package app.assistant.item;

import android.content.Context;
import android.content.Intent;

import app.ui.ShareDialog;
import com.talnero.common.assertions.Logger;

public class ShareInstallCallback implements ShareDialog.Callback {
    public final Context context;
    public final Intent intent;

    public ShareInstallCallback(ShareItem item, Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void startInstall() {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("AT.Share", "#installPartnerApp e = " + e.getMessage());
        }
    }

    @Override
    public void onCancel() {}
}
