package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.assistant.item.AssistiveItem;
import assistant.manager.AssistiveItemManager;
import assistant.manager.DeviceUtils;

import com.jaltaro.assistanttouch.AppResources;
import com.talnero.common.assertions.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The ball's menu: one row of the valid items beside the ball, each with its icon, title and a red
 * dot while its badge shows. The rows are built on the activity the menu opens over, so the
 * context given here may be null.
 */
public class MenuPopup extends PopupWindow {

    private static final int ITEM_WIDTH_DP = 64;
    private static final int ITEM_HEIGHT_DP = 72;

    public List<AssistiveItem> items = new ArrayList<>();

    public MenuPopup(Context context) {
        super();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable, it takes the back key and every touch while open, the ball's too: the back
        // key or a tap outside it closes it, and BallDismissListener restarts the ball's timers.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Takes the current valid items; the menu's size follows from them. */
    public final List<AssistiveItem> loadItems() {
        items = new ArrayList<>(AssistiveItemManager.getInstance().getItems());
        return items;
    }

    public int getMenuWidth() {
        return loadItems().size() * DeviceUtils.dpToPx(ITEM_WIDTH_DP);
    }

    public int getMenuHeight() {
        loadItems();
        return DeviceUtils.dpToPx(ITEM_HEIGHT_DP);
    }

    /**
     * Shows the items at (x, y) over the activity, the first item next to the ball: from the left
     * when the ball is on the left side, from the right otherwise.
     */
    public void show(final Activity activity, boolean ballOnLeft, int x, int y) {
        if (activity == null) {
            Logger.warn("AT.MenuPopup", "#show return, activity = null");
            return;
        }
        loadItems();
        LinearLayout menuLayout = new LinearLayout(activity);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setBackgroundResource(AppResources.DrawableRes.pop_menu_bg);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final AssistiveItem item : items) {
            View row = inflater.inflate(AppResources.LayoutRes.item_pop_menu, menuLayout, false);
            item.loadIcon(activity, (ImageView) row.findViewById(AppResources.IdRes.icon));
            ((TextView) row.findViewById(AppResources.IdRes.title)).setText(item.getFuncTitle(activity));
            // A shown badge is recorded: its count per day and its interval limit the next ones.
            boolean badge = item.needShowBadgeView(activity);
            row.findViewById(AppResources.IdRes.red_dot_view).setVisibility(badge ? View.VISIBLE : View.GONE);
            if (badge) {
                item.recordShown(activity);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.handleClick(activity);
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(ITEM_WIDTH_DP), DeviceUtils.dpToPx(ITEM_HEIGHT_DP));
            params.gravity = Gravity.CENTER_VERTICAL;
            if (ballOnLeft) {
                menuLayout.addView(row, params);
            } else {
                menuLayout.addView(row, 0, params);
            }
        }
        setContentView(menuLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
    }
}
