/*
 * Update entry whose badge follows UpdateManager.needUpdate instead of the stored click and show
 * records; its action starts a manual update check.
 */
package app.assistant.item;

import android.content.Context;
import android.widget.Toast;

import com.jaltaro.assistanttouch.AppResources;
import com.talnero.update.openapi.UpdateManager;

public class UpdateItem extends AssistiveItem {
    public UpdateItem() {
        sort = 5;
        funcType = "5";
        iconRes = AppResources.DrawableRes.at_item_update;
        titleRes = AppResources.StringRes.at_update;
        uid = "5";
    }

    @Override
    public boolean needShowBadgeView(Context context) {
        return UpdateManager.needUpdate(context);
    }

    @Override
    public boolean performAction(Context context) {
        UpdateManager.manualUpdate(context, new UpdateManager.UpdateCallback() {
            @Override
            public void onError(int errorCode, String extraMessage) {
                // Only error code 1001 produces a toast; other errors are silent.
                if (errorCode == 1001) {
                    Toast.makeText(context, "No need to update!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The clicked flag is stored in every case.
        super.performAction(context);
        return true;
    }
}
