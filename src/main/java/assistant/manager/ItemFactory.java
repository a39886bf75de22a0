/*
 * Turns ballType strings from the item config into item instances by looking up a class in typeMap
 * and constructing it reflectively. Keys "0" to "5" each map to one class, with "0" the main ball
 * that the manager keeps apart from the list. An unknown type or a failed construction yields
 * null, which parseItems skips.
 */
package assistant.manager;

import app.assistant.item.AssistiveItem;
import app.assistant.item.BallItem;
import app.assistant.item.JumpItem;
import app.assistant.item.MoreItem;
import app.assistant.item.PromoteItem;
import app.assistant.item.ShareItem;
import app.assistant.item.UpdateItem;

import com.talnero.common.assertions.Logger;

import java.util.HashMap;
import java.util.Map;

public class ItemFactory {
    public static Map<String, Class<? extends AssistiveItem>> typeMap = new HashMap<>();
    static {
        typeMap.put("0", BallItem.class);// 主球
        typeMap.put("1", ShareItem.class);// 分享
        typeMap.put("2", MoreItem.class);
        typeMap.put("3", PromoteItem.class);// 推广
        typeMap.put("5", UpdateItem.class);
        typeMap.put("4", JumpItem.class);// 跳转
    }

    public ItemFactory() {
    }

    public static AssistiveItem createItem(String type) {
        if (typeMap.containsKey(type)) {
            Class<? extends AssistiveItem> itemClass = typeMap.get(type);
            try {
                assert itemClass != null;
                // Needs an accessible no-arg constructor; any failure is logged and null is
                // returned.
                return itemClass.newInstance();
            } catch (Exception e) {
                Logger.e("AT.ItemFactory", "#getAssistiveItem type = " + type + " e = " + e);
            }
        }
        return null;
    }
}
