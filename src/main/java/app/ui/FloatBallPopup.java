/*
 * Shows a draggable floating ball in a popup window over the top activity and opens a menu popup
 * when the ball is tapped. Its settings come from the manager's main ball item and a saved "x,y"
 * position, and BallTouchListener moves the ball, snaps it to the nearer side edge and detects
 * taps. When idle, a chain of delayed handler messages moves the ball through three steps: settle
 * and save, turn half transparent, slide half off the edge. Touches cancel and restart this chain.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.assistant.item.AssistiveItem;
import app.assistant.item.BallItem;
import assistant.manager.AssistiveItemManager;
import assistant.manager.DeviceUtils;
import app.stats.PullStats;

import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.analytics.EventValues;
import com.talnero.common.assertions.Logger;
import com.talnero.common.assertions.Preferences;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FloatBallPopup extends PopupWindow {

    // 小球状态
    private static final int STATE_SETTLING = 1;
    public static final int STATE_TRANSPARENT = 2;
    private static final int STATE_HIDDEN = 3;
    private static final int STATE_STATIONARY = 4;
    private static final int STATE_DRAGGING = 5;

    public static FloatBallPopup instance;

    // 惯用长度，上下/左右滑动触发
    public int touchSlop;
    // UI
    public BallItem entranceItem;
    public FrameLayout ballLayout;
    public ImageView ballImage;
    public MenuPopup menuPopup;
    // Data
    public int ballSize;
    /**
     * Settled top-left position in screen pixels. It is updated when a drag ends and saved as
     * "float_xy" by adsorbFloatBall; moveBall during a drag leaves it unchanged.
     */
    public int ballX;
    public int ballY;
    public int screenWidth;
    public int screenHeight;
    public int portraitWidth;
    public int portraitHeight;
    /**
     * Delays in ms taken from the entrance item: transparentDelay runs from settled to
     * transparent, hideDelay from transparent to hidden, and adsorbDelay from the end of a drag to
     * settling.
     */
    public long hideDelay;
    public long transparentDelay;
    public long adsorbDelay;
    /**
     * Holds one of the STATE_ constants. ACTION_UP always leaves it STATIONARY, and the handler
     * steps then move it through SETTLING, TRANSPARENT and HIDDEN.
     */
    public int state;
    /**
     * Reason sent with the collapse event. It is set to "click_float_ball" when a touch closes the
     * menu, and BallDismissListener resets it.
     */
    public String dismissReason = "normal";

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While the menu is open, steps that come due are dropped rather than deferred;
            // closing the menu schedules transparency again through BallDismissListener.
            if (menuPopup.isShowing()) return;
            switch (msg.what) {
                case STATE_SETTLING:
                    adsorbFloatBall();
                    break;
                case STATE_TRANSPARENT:
                    transparentFloatBall();
                    break;
                case STATE_HIDDEN:
                    hideFloatBall();
                    break;
            }
        }
    };

    public FloatBallPopup() {
        Logger.debug("AT.FloatPopupView", "#FloatPopup");

        Context context = getActivity();

        if (context == null) {
            Logger.warn("AT.FloatPopupView", "context is null");
        } else {
            AssistiveItemManager manager = AssistiveItemManager.getInstance();
            List<AssistiveItem> items = manager.getItems();
            BallItem ballItem = null;
            // With no items there is no entrance item, so no ball view is built; otherwise the
            // manager's shared main ball is created once and reused.
            if (items == null || items.size() == 0) {
                Logger.info("AT.DM", "#getEntranceAssistiveItem assistiveItemList is null. So no need to show entrance");
            } else {
                if (manager.mainBall == null) {
                    manager.mainBall = new BallItem();
                }
                ballItem = manager.mainBall;
            }
            this.entranceItem = ballItem;
            if (entranceItem == null) {
                Logger.info("AT.FloatPopupView", "#initData return, mEntranceItem = null");
            } else if (!entranceItem.show) {
                Logger.info("AT.FloatPopupView", "#initData return, not show Entrance");
            } else {
                ballSize = entranceItem.size;
                hideDelay = entranceItem.hiddenDurationMs;
                adsorbDelay = entranceItem.adsorptionDurationMs;
                transparentDelay  = entranceItem.transparentDurationMs;

                // 初始化配置数据（x,y）
                String xy = new Preferences(context).getString("float_xy", "0,100");
                if (xy == null) xy = "0,100";
                // Splits the saved string at its first comma, so the default "0,100" gives ballX 0
                // and ballY 100.
                ballX = Integer.parseInt(xy.substring(0, xy.indexOf(",")));
                ballY = Integer.parseInt(xy.substring(xy.indexOf(",") + 1));
                screenWidth = DeviceUtils.getScreenWidth(context);
                screenHeight = DeviceUtils.getScreenHeight(context);
                portraitWidth = DeviceUtils.getScreenWidth(context);
                portraitHeight = DeviceUtils.getScreenHeight(context);
            }
        }

        // 初始化 UI
        // bg
        if (context != null && entranceItem != null) {
            ballLayout = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // image
            ballImage = new ImageView(context);
            entranceItem.loadIcon(context, ballImage);
            ballLayout.addView(ballImage, params);

            this.setContentView(ballLayout);
            this.setWidth(ballSize);
            this.setHeight(ballSize);

            // 不需要获取焦点，否则返回键无法继续往下传递
            this.setFocusable(false);
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.setOutsideTouchable(false);

            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setTouchInterceptor(new BallTouchListener());

            int orientation = context.getResources().getConfiguration().orientation;
            // Orientation saved by the previous construction. When it differs from the current
            // one, the saved position was measured on a rotated screen and is converted.
            int savedOrientation = new Preferences(context).getInt("screen_orientation", Configuration.ORIENTATION_PORTRAIT);

            if (savedOrientation != orientation) {
                screenWidth = DeviceUtils.getScreenWidth(context);
                screenHeight = DeviceUtils.getScreenHeight(context);
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Entering landscape scales ballY by short side over long side; returning to
                    // portrait scales it by long over short. Example: sides 1080 and 1920 give
                    // 0.5625, so a ballY of 800 becomes 450.
                    ballY = (int) (ballY * (portraitWidth > portraitHeight ?
                            portraitHeight * 1.0f / portraitWidth :
                            portraitWidth * 1.0f / portraitHeight));
                } else {
                    ballY = (int) (ballY * (portraitWidth > portraitHeight ?
                            portraitWidth * 1.0f / portraitHeight :
                            portraitHeight * 1.0f / portraitWidth));
                }
                // A ball on the left edge stays at 0; any other x moves to the right edge of the
                // new screen width.
                ballX = ballX == 0 ? 0 : screenWidth - ballSize;
            }

            new Preferences(context).putInt("screen_orientation", orientation);
        }

        // 初始化 菜单布局
        menuPopup = new MenuPopup(context);
        menuPopup.setOnDismissListener(new BallDismissListener(this));
    }

    public class BallTouchListener implements View.OnTouchListener {
        public float touchRawX;
        public float touchRawY;
        public float downRawX;
        public float downRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchRawX = event.getRawX();
            touchRawY = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();

                    // Unless the ball is STATIONARY, the state every ACTION_UP leaves until a
                    // handler step fires, the touch resets it. The icon slides back in, opacity
                    // returns to full, pending steps are cancelled, and an open menu closes with
                    // reason click_float_ball.
                    if (state != STATE_STATIONARY) {

                        // 默认进入这里
                        if (ballImage.getTranslationX() != 0) {
                            ballImage.setTranslationX(0);
                        }

                        if (ballLayout.getAlpha() != 1) {
                            ballLayout.setAlpha(1f);
                        }

                        removeAllMessages();

                        if (menuPopup != null && menuPopup.isShowing()) {
                            Logger.debug("AT.FloatPopupView", "#hideMenu");
                            dismissReason = "click_float_ball";
                            menuPopup.dismiss();

                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A hidden ball cannot be dragged; it has to be tapped first to come back.
                    if (state != STATE_HIDDEN) {
                        // Keeps the ball's centre under the finger. It pins the ball to the status
                        // bar height when the finger is within half a ball of the top, and to
                        // screenHeight - ballSize near the bottom; for example, ballSize 100 and
                        // rawY 30 pins it at the top.
                        if (touchRawY < ballSize / 2.0) {
                            moveBall((int) (event.getRawX() - ballSize/2), DeviceUtils.getStatusBarHeight());
                        } else if (touchRawY > (screenHeight - ballSize / 2.0)) {
                            moveBall((int) (event.getRawX() - ballSize/2), screenHeight - ballSize);
                        } else {
                            moveBall((int) (event.getRawX() - ballSize/2), (int) (event.getRawY() - ballSize/2));
                        }
                        state = STATE_DRAGGING;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    removeAllMessages();
                    if (state == STATE_DRAGGING) {
                        // Snaps to the edge on the finger's half of the screen. Example: with
                        // screenWidth 1080, rawX 600 puts the ball at 1080 - ballSize.
                        if (touchRawX < screenWidth / 2.0) {
                            ballX = 0;
                        } else {
                            ballX = screenWidth - ballSize;
                        }
                        // y 方向坐标轴的调整 - 避免碰触状态栏或者导航栏
                        adjustEdgeY((int) event.getRawY());
                        delayControlBall(STATE_SETTLING, adsorbDelay);
                    }

                    // 移动距离小于 touchSlop 视为点击
                    if (Math.abs(downRawX - touchRawX) < touchSlop
                            && Math.abs(downRawY - touchRawY) < touchSlop) {
                        // A tap on a hidden ball only reveals it, since ACTION_DOWN already
                        // restored it, and restarts the transparency timer. Any other tap opens
                        // the menu if it is closed and re-settles the ball. A drag that ends
                        // within touchSlop of its start also counts as a tap.
                        if (state == STATE_HIDDEN) {
                            state = STATE_STATIONARY;
                            delayControlBall(STATE_TRANSPARENT, transparentDelay);
                        } else if (!menuPopup.isShowing()) {
                            showMenu();
                            adsorbFloatBall();
                        } else {
                            adsorbFloatBall();
                        }
                    }
                    // 初始状态
                    if (state != STATE_STATIONARY) {
                        // Set last so that it replaces the SETTLING state set by adsorbFloatBall
                        // in the tap branch.
                        state = STATE_STATIONARY;
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * Second idle step: the ball drops to half opacity, then hiding is scheduled after hideDelay.
     */
    public final void transparentFloatBall() {
        Logger.debug("AT.FloatPopupView", "#transparentFloatBall");
        ballLayout.setAlpha(0.5f);
        state = STATE_TRANSPARENT;
        delayControlBall(STATE_HIDDEN, hideDelay);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        // 根据刚才计算的位置更新气泡位置
        Logger.info("AT.FloatPopupView", "update x = "+x+" , y = "+y);
        super.update(x, y, width, height);
    }

    /**
     * Places the menu 13 pixels beside the ball, on the side facing the screen centre, and lifts
     * it so its bottom stays on screen. Example: screenHeight 1920, menu height 600 and ballY 1500
     * give menuY 1320.
     */
    public final void showMenu() {
        Logger.debug("AT.FloatPopupView", "#mIsShowMenu");
        int menuX;
        if (isOnLeftSide()) {
            menuX = ballX + ballSize + 13;
        } else {
            menuX = ballX - this.menuPopup.getMenuWidth() - 13;
        }
        int menuY;
        if (ballY + menuPopup.getMenuHeight() > screenHeight) {
            menuY = screenHeight - menuPopup.getMenuHeight();
        } else {
            menuY = ballY;
        }

        Activity act = getActivity();
        List<AssistiveItem> items = menuPopup.items;

        HashMap<String, String> commonParams = PullStats.getCommonParams(act);

        // Each opening starts a new session. The reported duration is the time since the previous
        // opening, or "-1" the first time. sessionStartTime is then reset, so BallDismissListener
        // can time how long this menu stays open.
        PullStats.sessionId = String.valueOf(UUID.randomUUID());
        long duration = PullStats.sessionStartTime <= 0 ? -1 : System.currentTimeMillis() - PullStats.sessionStartTime;
        PullStats.sessionStartTime = System.currentTimeMillis();

        commonParams.put("sid", PullStats.sessionId);
        commonParams.put("items", PullStats.itemsToJson(items));
        commonParams.put("duration", duration < 0 ? "-1" : EventValues.getRangeValue(duration * 1.0f / 1000f, PullStats.durationBuckets));

        DeviceUtils.report(act, "AT_BALLS_EXPAND", commonParams);

        menuPopup.show(getActivity(), isOnLeftSide(), menuX, menuY);
        if (entranceItem != null) {
            entranceItem.handleClick(getActivity());
        }
    }

    // 清除消息队列，准备处理后续操作
    public final void removeAllMessages() {
        messageHandler.removeMessages(STATE_SETTLING);
        messageHandler.removeMessages(STATE_TRANSPARENT);
        messageHandler.removeMessages(STATE_HIDDEN);
        messageHandler.removeMessages(STATE_STATIONARY);
        messageHandler.removeMessages(STATE_DRAGGING);
    }

    /**
     * Third idle step: the icon slides half its size toward the nearer edge while the window stays
     * put, for example -60 px on the left for a ballSize of 120.
     */
    public final void hideFloatBall() {
        Logger.debug("AT.FloatPopupView", "#hiddenFloatBall");

        if (isOnLeftSide()) {
            ballImage.setTranslationX(-ballSize / 2);
        } else {
            ballImage.setTranslationX(ballSize / 2);
        }
        state = STATE_HIDDEN;
    }

    public final boolean isOnLeftSide() {
        return ballX < screenWidth / 2;
    }

    /**
     * Cancels every pending step before posting, so a new call replaces any step still waiting.
     */
    public final void delayControlBall(int ballStage, long delayTime) {
        Logger.debug("AT.FloatPopupView", "#delayControlBall ballStage = " + ballStage + ", delayTime = " + delayTime);
        removeAllMessages();
        Message msg = messageHandler.obtainMessage();
        msg.what = ballStage;
        messageHandler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * First idle step: moves the popup to ballX and ballY, saves them as the "x,y" string the
     * constructor parses, and schedules transparency.
     */
    public final void adsorbFloatBall() {
        Logger.debug("AT.FloatPopupView", "#adsorptionFloatBall");
        moveBall(ballX, ballY);
        new Preferences(getActivity()).putString("float_xy", ballX + "," + ballY);
        state = STATE_SETTLING;
        delayControlBall(STATE_TRANSPARENT, transparentDelay);
    }

    /**
     * Y 方向坐标轴的调整 -  仅上下调整 = 避免碰触状态栏或者导航栏
     * @param rawY 手指抬起时的 Y 坐标
     */
    public final void adjustEdgeY(int rawY) {
        Logger.debug("AT.FloatPopupView", "#adjustShowEdgeY");
        int statusBarHeight = DeviceUtils.getStatusBarHeight();

        // Treats rawY as the ball's centre. Example with screenHeight 1920 and ballSize 100: the
        // top edge may reach 1770 at most, so rawY 1850 (top edge 1800) snaps ballY to 1820.
        if (rawY - ballSize / 2 < statusBarHeight) {
            ballY = statusBarHeight;
        }
        else if (rawY - ballSize/2.f > screenHeight - ballSize*3/2.f){
            ballY = screenHeight - ballSize;
        }else {
            ballY = rawY - ballSize/2;
        }
    }

    /**
     * The side test reads the stored ballX, not x, so during a drag it reflects the side where the
     * ball last settled. On the right side, with a navigation bar and a display rotated 270
     * degrees, x shifts by the bar height.
     */
    public final void moveBall(int x, int y) {
        int shownX = x;

        if (!isOnLeftSide() && DeviceUtils.hasNavigationBar()) {
            //判断横屏下，是否是反转的。
            Activity activity = getActivity();
            int rotation = 0;

            if (activity != null) {
                rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            }

            boolean isReverseLandSCape = (rotation == Surface.ROTATION_270);
            if (isReverseLandSCape) {
                shownX = x + DeviceUtils.getNavigationBarHeight();
            }
        }

        update(shownX, y, ballSize, ballSize);
    }

    public final Activity getActivity() {
        return AssistantZygoteProvider.getTopActivity();
    }


}
