/*
 * When the menu popup closes, schedules the ball to turn semi-transparent after transparentDelay.
 * It then reports a collapse event with the session id, the menu's item types, the dismiss reason
 * and how long the menu was open, timed from the start time that showMenu recorded.
 */
package app.ui;

import android.app.Activity;
import android.widget.PopupWindow;

import app.assistant.item.AssistiveItem;
import assistant.manager.DeviceUtils;
import app.stats.PullStats;

import com.talnero.analytics.EventValues;

import java.util.HashMap;
import java.util.List;

/**
 * 菜单关闭相关操作
 */
public class BallDismissListener implements PopupWindow.OnDismissListener {

    public final FloatBallPopup popup;

    public BallDismissListener(FloatBallPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        // 菜单收回，小球恢复逻辑判，定
        popup.delayControlBall(FloatBallPopup.STATE_TRANSPARENT, popup.transparentDelay);
        // 统计逻辑
        Activity act = popup.getActivity();
        List<AssistiveItem> items = popup.menuPopup.items;
        String dismissReason = popup.dismissReason;

        HashMap<String, String> commonParams = PullStats.getCommonParams(act);

        commonParams.put("sid", PullStats.sessionId);
        commonParams.put("items", PullStats.itemsToJson(items));
        commonParams.put("reason", dismissReason);
        long duration = System.currentTimeMillis() - PullStats.sessionStartTime;
        commonParams.put("duration", duration < 0 ? "-1" : EventValues.getRangeValue(duration * 1.0f / 1000f, PullStats.durationBuckets));

        // After reporting, the reason goes back to "normal", so the next dismissal reports that
        // value unless something sets it first, as the ball's touch handler does.
        DeviceUtils.report(act, "AT_BALLS_COLLAPSE", commonParams);
        // reset
        popup.dismissReason = "normal";
    }
}
