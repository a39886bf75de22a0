/*
 * Background task behind the manager's delayed sync. It fetches the item config through the
 * manager's requester, passes the "data" string to parseItems, and caches it under "at_items" for
 * the next start. Both normal completion and the error callback clear the manager's requesting
 * flag.
 */
package assistant.manager;

import android.text.TextUtils;

import com.jaltaro.assistanttouch.openapi.OpenApiHelper;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.TaskRunner;

import org.json.JSONObject;

public class SyncTask extends TaskRunner.Task {

    public final AssistiveItemManager manager;
    public SyncTask(final AssistiveItemManager manager, Object token) {
        super(token);
        this.manager = manager;
    }

    @Override
    public void execute() {
        // If the request fails or brings no data, the cached items are kept, as are the in-memory
        // ones.
        String config = "";
        // The requester is created in the manager constructor before this task is queued.
        JSONObject jsonObject = manager.requester.requestBallInfo(OpenApiHelper.appContext);
        if(null != jsonObject) {
            config = jsonObject.optString("data");

            // An empty "data" string makes JSONArray throw inside parseItems, which logs it and
            // keeps the current list.
            manager.parseItems(config);
        }

        if (!TextUtils.isEmpty(config)) {
            OpenApiHelper.createConfig().putString("at_items", config);
        }

        manager.requesting.set(false);
    }

    @Override
    public void callback(Exception e) {
        Logger.e("AT.DM", "#requestServerData E = " + e);
        manager.requesting.set(false);
    }
}
