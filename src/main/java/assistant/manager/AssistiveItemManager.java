/*
 * Keeps the floating-ball item list and the main ball entry, and keeps them in step with a server
 * config. The constructor seeds share and more items, then, when an app context exists, replaces
 * them from the cached "at_items" JSON and queues a SyncTask. That task fetches fresh config from
 * the server and calls parseItems. parseItems builds the new list without the lock, then swaps it
 * into items under the list's own lock; getItems prunes invalid entries under that same lock. The
 * requesting flag is set before the task is queued and cleared by SyncTask.
 */
package assistant.manager;

import app.assistant.item.AssistiveItem;
import app.assistant.item.BallItem;
import app.assistant.item.JumpItem;
import app.assistant.item.MoreItem;
import app.assistant.item.ShareItem;

import android.text.TextUtils;

import com.jaltaro.assistanttouch.openapi.OpenApiHelper;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.TaskRunner;

import belbevex.request.BelbeVexRequest;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistiveItemManager {

    public static AssistiveItemManager instance;

    /**
     * Creates the single manager lazily under the class lock, so the first call also reads the
     * cache and queues the network sync.
     */
    public static AssistiveItemManager getInstance() {
        synchronized (AssistiveItemManager.class) {
            if (instance == null) {
                synchronized (AssistiveItemManager.class) {
                    instance = new AssistiveItemManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set only by parseItems from an entry whose ballType is "0"; it stays null until one arrives,
     * and a later parse without one keeps the old value.
     */
    public BallItem mainBall;
    /**
     * True from the moment a sync is queued until SyncTask finishes or reports an error.
     */
    public AtomicBoolean requesting = new AtomicBoolean(false);
    public BelbeVexRequest requester;

    /**
     * Every read-modify step synchronizes on this list itself, in both parseItems and getItems.
     */
    public final List<AssistiveItem> items = new LinkedList<>();
    public AssistiveItemManager() {
        ShareItem shareItem = new ShareItem();
        JumpItem moreItem = new MoreItem();

        // These defaults are kept only if valid for the app context; a non-empty cached config
        // replaces them entirely.
        if (shareItem.isValid(OpenApiHelper.appContext)) {
            items.add(shareItem);
        }
        if (moreItem.isValid(OpenApiHelper.appContext)) {
            items.add(moreItem);
        }

        if (OpenApiHelper.appContext != null) {
            // Holds the "data" string that the last sync stored.
            String config = OpenApiHelper.createConfig().getString("at_items", "");
            if (!TextUtils.isEmpty(config)) {
                parseItems(config);
            }
            if (requester == null) {
                requester = new BelbeVexRequest();
            }
            if (requesting.get()) {
                Logger.v("AT.DM", "Http isRequesting return");
            } else {
                requesting.set(true);
                // Runs SyncTask one second later; its execute parses the server reply and rewrites
                // the cache.
                TaskRunner.execDelayed(new SyncTask(this, "Request.sync"), 1000L);
            }
        }
    }

    /**
     * Drops each item no longer valid, logs the rest as "funcType#title," pairs, and returns the
     * shared list itself, so a later parse changes what the caller holds.
     */
    public List<AssistiveItem> getItems() {
        StringBuilder assistiveItemList = new StringBuilder();
        synchronized (items) {
            final Iterator<AssistiveItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                AssistiveItem item = iterator.next();
                if (!item.isValid(OpenApiHelper.appContext)) {
                    iterator.remove();
                } else {
                    assistiveItemList.append(item.funcType);
                    assistiveItemList.append("#");
                    assistiveItemList.append(item.getFuncTitle(OpenApiHelper.appContext));
                    assistiveItemList.append(",");
                }
            }
        }
        Logger.v("AT.DM", "#getAssistiveItemList assistiveItemList = " + assistiveItemList);
        return items;
    }

    /**
     * Expects a JSON array of objects, or of their string form, since optString returns an
     * object's text, which is reparsed. Unknown ballTypes make the factory return null and are
     * skipped. For example, [{"ballType":"0"},{"ballType":"1"},{"ballType":"9"}] sets mainBall,
     * keeps one ShareItem if valid, and drops "9".
     */
    public final void parseItems(final String settingItems) {
        try {
            JSONArray array = new JSONArray(settingItems);
            List<AssistiveItem> newItems = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                String item = array.optString(i);
                final JSONObject jsonItem = new JSONObject(item);
                String funcType = jsonItem.optString("ballType");
                AssistiveItem assistiveItem = ItemFactory.createItem(funcType);
                if (assistiveItem != null) {
                    assistiveItem.parseJson(OpenApiHelper.appContext, jsonItem);
                    // The cast holds because the factory maps "0" to BallItem; the main ball never
                    // enters the list.
                    if ("0".equalsIgnoreCase(funcType)) {
                        mainBall = (BallItem) assistiveItem;
                    } else {
                        if (assistiveItem.isValid(OpenApiHelper.appContext)) {
                            newItems.add(assistiveItem);
                        }
                    }
                }
            }

            // The swap and sort happen together under the lock, so readers never see a half-built
            // list.
            synchronized (items) {
                items.clear();
                items.addAll(newItems);
                Collections.sort(items, new AssistiveItem.ItemComparator());
            }
        } catch (JSONException e) {
            Logger.e("AT.DM", "#parseAssistantItems with local data error = " + e);
        }
    }
}
