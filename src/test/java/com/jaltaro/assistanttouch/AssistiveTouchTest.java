/*
 * Drives the floating assistive-touch ball end to end under Robolectric: the host starts, the item
 * list syncs from the FloatBallApi stub, AppActivity opens, and the ball popup appears after a
 * delay. Taps and drags are built as MotionEvents and dispatched to the root view of the ball or
 * the menu. Menu rows are found by the position of their item's funcType, so clicks hit real row
 * views. Before each test the static singletons and caches are emptied to mimic a fresh process,
 * and fake apps are registered. Assertions then read started intents, toasts, preferences,
 * downloads and stats uploads.
 */
package com.jaltaro.assistanttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.assistant.item.AssistiveItem;
import app.assistant.item.ShareItem;
import app.update.flow.UpdateConfig;
import app.ui.FloatBallPopup;
import app.ui.MenuPopup;
import app.ui.ShareDialog;
import assistant.manager.AssistiveItemManager;
import belbevex.request.BelbeVexRequest;
import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.jaltaro.assistanttouch.openapi.OpenApiHelper;
import com.talnero.common.assertions.Preferences;
import com.talnero.common.cache.GlobalStore;
import com.talnero.stats.EventManager;
import example.StartExample;
import org.cocos2dx.javascript.AppActivity;
import stub.server.FloatBallApi;
import stub.server.StatsUploadApi;
import stub.server.StubServer;
import testing.Loopers;

@RunWith(RobolectricTestRunner.class)
public class AssistiveTouchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        forgetFileProviderRoots();
        // Each of these keeps its live instance in a static field; clearing them makes this test
        // build its own instead of reusing an earlier test's items, ball or dialog.
        AssistiveItemManager.instance = null;
        FloatBallPopup.instance = null;
        ShareDialog.instance = null;
        AssistantZygoteProvider.mainActivityName = "";
        GlobalStore.setContext(null);
        // The update config is dropped and reset to a first load, so the update check starts over.
        UpdateConfig.updateJson = null;
        UpdateConfig.firstLoad = true;
        // Every test starts from the stub's default item list for "example-app", whatever an
        // earlier test set.
        FloatBallApi.setItems("example-app", FloatBallApi.defaultItems().toString());
        // the store and a partner app are installed; the share app is not
        installApp("com.android.vending", "market");
        // The partner app answers VIEW intents with the "partnerapp" scheme, which is the scheme
        // of the jump item's URL.
        installApp("com.example.partner", "partnerapp");
    }

    @After
    public void endProcess() throws Exception {
        // Clearing again after the test keeps roots tied to this test's files dir from reaching
        // any later test in the same process.
        forgetFileProviderRoots();
    }

    /** FileProvider keeps an authority's roots for the process; each test has its own files dir. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field of FileProvider, so it is read by reflection; get(null)
        // needs no instance because the field is static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void ballShowsServerItemsAndTapOpensMenuWithBadges() throws Exception {
        Activity game = startGame().get();
        WindowManager.LayoutParams ballWindow = (WindowManager.LayoutParams) FloatBallPopup.instance.getContentView().getRootView().getLayoutParams();
        // The ball's window carries the game activity's decor window token, so it is attached to
        // that activity's window.
        assertEquals(game.getWindow().getDecorView().getWindowToken(), ballWindow.token);
        // The five items keep the order in which the stub lists them.
        assertEquals("[1, 2, 3, 4, 5]", funcTypes(AssistiveItemManager.getInstance().getItems()));

        MenuPopup menu = tapBall();
        assertTrue(menu.isShowing());
        // none clicked yet: every item shows its red dot
        assertEquals("[true, true, true, true]", badges(menu));

        // the jump item's badge shows once a day (viewCount 1) once it has been clicked
        row(menu, "4").performClick();
        // The click starts a VIEW of the item's jump URL, which resolves to the partner app
        // registered in freshProcess.
        assertEquals("partnerapp://news.example/1", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(menu.isShowing());
        menu = tapBall();
        // In the reopened menu, the fourth dot, which belongs to the jump item, is now hidden.
        assertEquals("[true, true, true, false]", badges(menu));
    }

    @Test
    public void tapOutsideOrBackClosesTheMenuAndTheBallGoesOn() throws Exception {
        startGame();
        FloatBallPopup ball = FloatBallPopup.instance;
        MenuPopup menu = tapBall();
        View menuWindow = menu.getContentView().getRootView();
        // the window manager gives an open menu the back key and every touch, the ball's included
        int flags = ((WindowManager.LayoutParams) menuWindow.getLayoutParams()).flags;
        assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL));

        // Earlier events are cleared so the later wait sees only the report from this close.
        StatsUploadApi.events.clear();
        long now = SystemClock.uptimeMillis();
        // An x of -ballSize puts the press one ball width left of the menu window's origin,
        // outside the menu's own area.
        MotionEvent onTheBall = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -ball.ballSize, 10, 0);
        menuWindow.dispatchTouchEvent(onTheBall);
        onTheBall.recycle();
        assertFalse(menu.isShowing());
        assertTrue("the ball fades again", ball.messageHandler.hasMessages(2));
        EventManager.getInstance().report("test");
        Loopers.until("the collapse reported", () -> !StatsUploadApi.named("AT_BALLS_COLLAPSE").isEmpty());

        // The second tap returns the same MenuPopup object, which is why the old menu reference
        // reads as showing again.
        menuWindow = tapBall().getContentView().getRootView();
        assertTrue(menu.isShowing());
        // Pending main-thread work from reopening the menu runs before the key events arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // A full back press is sent to the menu window, down first and then up.
        menuWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menuWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isShowing());
    }

    @Test
    public void updateItemHearsOnlyItsOwnTap() throws Exception {
        ActivityController<AppActivity> game = startGame();
        // The click is made only after the game's own update check has stored its config, so the
        // item has a result to report.
        Loopers.until("the game's update check", () -> UpdateConfig.getConfigJson() != null);
        row(tapBall(), "5").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No need to update!", ShadowToast.getTextOfLatestToast());

        // Toasts are reset so that the count below covers only the pause and the resume.
        ShadowToast.reset();
        // Pausing and resuming the game must produce no toast, so the update item reacts only to
        // its own tap.
        game.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void tapWithASlightSlideOpensTheMenuOnADenseScreen() throws Exception {
        startGame();
        // The finger goes down at (10, 110) and slides 10 px on each axis before lifting; on an
        // xxhdpi screen that slide must still count as a tap.
        touch(MotionEvent.ACTION_DOWN, 10, 110);
        touch(MotionEvent.ACTION_MOVE, 20, 120);
        touch(MotionEvent.ACTION_UP, 20, 120);
        assertTrue(FloatBallPopup.instance.menuPopup.isShowing());
    }

    @Test
    public void dragSnapsToNearerEdgeAndKeepsPosition() throws Exception {
        startGame();
        FloatBallPopup ball = FloatBallPopup.instance;
        int size = ball.ballSize;
        touch(MotionEvent.ACTION_DOWN, 20, 120);
        // The finger drags to 100 px short of the right edge at y 300 and lifts there.
        touch(MotionEvent.ACTION_MOVE, ball.screenWidth - 100, 300);
        touch(MotionEvent.ACTION_UP, ball.screenWidth - 100, 300);
        // The saved position leaves its default of "0,100" only once the ball has settled and
        // stored its place, so clock time is advanced until then.
        advanceUntil("ball settled", () -> !new Preferences(app).getString("float_xy", "0,100").equals("0,100"));

        // The ball snaps to the nearer, right edge at x = screenWidth - size, centred on the
        // finger's y; with a width of 1080 and a size of 150 that gives "930,225".
        assertEquals((ball.screenWidth - size) + "," + (300 - size / 2), new Preferences(app).getString("float_xy", ""));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getContentView().getRootView().getLayoutParams();
        assertEquals(ball.screenWidth - size, params.x);
        // With the instance cleared, a new popup reads the saved x back, so the position outlasts
        // the ball.
        FloatBallPopup.instance = null;
        assertEquals(ball.screenWidth - size, new FloatBallPopup().ballX);
    }

    @Test
    public void shareOpensItsDialogWhenTheShareAppIsMissing() throws Exception {
        startGame();
        // Row 1 is the share item; since no app takes the share action here, its click opens the
        // share dialog.
        row(tapBall(), "1").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShareDialog dialog = ShareDialog.instance;
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Share this game", ((TextView) dialog.getDialog().findViewById(AppResources.IdRes.tv_promotion_title)).getText().toString());
        // Confirming starts a market-scheme intent aimed at the store package registered in
        // freshProcess.
        dialog.getDialog().findViewById(AppResources.IdRes.btn_confirm).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market", market.getScheme());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void shareOpensTheShareAppFromTheAppContext() throws Exception {
        ComponentName shareApp = new ComponentName("com.example.share", "com.example.share.Main");
        // The share app is added with a filter for the custom send action, so an intent with that
        // action resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shareApp);
        IntentFilter filter = new IntentFilter("com.talnero.action.external.SEND_SELF");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shareApp, filter);
        StartExample.host();

        // The click is given the application context, not an activity, and the share intent must
        // still start and carry the game's package name.
        new ShareItem().handleClick(app);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.talnero.action.external.SEND_SELF", share.getAction());
        assertEquals(app.getPackageName(), share.getStringExtra("package_name"));
    }

    @Test
    public void promoteDownloadsAndOpensTheInstallerWhenDone() throws Exception {
        startGame();
        // The game may request package installs, so the flow can go on to the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Row 3 is the promote item, and its click queues a download with the DownloadManager.
        row(tapBall(), "3").performClick();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        // The first row of the download query holds the id of the queued download.
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        assertEquals("https://download.games.example/101.apk",
                shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

        // Completion is simulated by broadcasting DOWNLOAD_COMPLETE with that id, and the idle
        // then runs the receiver on the main looper.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK reaches the installer as a FileProvider content URI under the game's authority,
        // which is why the provider's cached roots are cleared around each test.
        assertEquals("content://com.example.game.fileProvider/download/a.apk", install.getDataString());
    }

    @Test
    public void itemsReadWhileASyncRefillsThem() throws Exception {
        StartExample.host();
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        // The first sync has to finish before the thread starts, so it cannot refill the items in
        // the middle of the check.
        Loopers.until("items synced", () -> !manager.requesting.get());
        String config = FloatBallApi.defaultItems().toString();
        // The worker reparses the same config 300 times while the main thread calls getItems until
        // the worker ends; afterwards all five items must still be there, in order.
        Thread sync = new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                manager.parseItems(config);
            }
        });
        sync.start();
        while (sync.isAlive()) {
            manager.getItems();
        }
        assertEquals("[1, 2, 3, 4, 5]", funcTypes(manager.getItems()));
    }

    @Test
    public void gameWithoutLauncherOrMainActivityNameStartsWithoutTheBall() throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Removing the main-activity meta-data and the activity's intent filters leaves the host
        // with no way to name its main activity.
        packages.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("com.jaltaro.mainActivity");
        packages.clearIntentFilterForActivity(new ComponentName(app, AppActivity.class));
        StartExample.host();

        Robolectric.buildActivity(AppActivity.class).setup();
        // Two seconds of main-looper time is past the one-second wait before the ball appears, yet
        // the ball never shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(FloatBallPopup.instance);
    }

    @Test
    public void failedSyncKeepsItemsInMemoryAndInTheCache() throws Exception {
        // One cached item, funcType 4, is written to the "sunit_at" preferences before the host
        // starts.
        JSONArray cached = new JSONArray().put(FloatBallApi.item("4", "jump", 4, "{\"jumpUrl\":\"partnerapp://news.example/2\"}"));
        app.getSharedPreferences("sunit_at", Context.MODE_PRIVATE).edit().putString("at_items", cached.toString()).commit();
        StubServer server = StartExample.host();
        BelbeVexRequest.url = server.url("/game/missing");
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        // The cached item is served at once, before the sync has ended.
        assertEquals("[4]", funcTypes(manager.getItems()));

        Loopers.until("sync failed", () -> !manager.requesting.get());
        assertEquals("[4]", funcTypes(manager.getItems()));
        // The failed sync leaves the cached JSON exactly as it was written.
        assertEquals(cached.toString(), OpenApiHelper.createConfig().getString("at_items", null));
    }

    /** The host's start, the first sync, then the main activity and the ball a second later. */
    private ActivityController<AppActivity> startGame() throws Exception {
        StartExample.host();
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        // Waiting for the sync first means the activity opens with its items already in place.
        Loopers.until("items synced", () -> !manager.requesting.get());
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        // The ball only shows after a delay, so main-looper time is advanced in steps until it is
        // on screen.
        advanceUntil("ball shown", () -> FloatBallPopup.instance != null && FloatBallPopup.instance.isShowing());
        return game;
    }

    private MenuPopup tapBall() {
        // A down and an up at the same point, with no move between them, make a tap.
        touch(MotionEvent.ACTION_DOWN, 10, 110);
        touch(MotionEvent.ACTION_UP, 10, 110);
        return FloatBallPopup.instance.menuPopup;
    }

    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // The event goes to the ball popup's root view, so it travels through that window's whole
        // view tree.
        FloatBallPopup.instance.getContentView().getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static View row(MenuPopup menu, String funcType) {
        for (int i = 0; i < menu.items.size(); i++) {
            if (menu.items.get(i).funcType.equals(funcType)) {
                // Menu children are taken to follow the order of menu.items, so the item's index
                // picks its row.
                return ((ViewGroup) menu.getContentView()).getChildAt(i);
            }
        }
        // A missing funcType fails the test here, rather than later with a null view.
        throw new AssertionError("no row " + funcType);
    }

    /** The red dots of the rows, but update's, whose dot is UpdateManager.needUpdate (the update's tests). */
    private static String badges(MenuPopup menu) {
        List<Boolean> dots = new ArrayList<>();
        for (AssistiveItem item : menu.items) {
            if (!item.funcType.equals("5")) {
                // A row counts as badged only when its red dot is VISIBLE; GONE and INVISIBLE both
                // count as no dot.
                dots.add(row(menu, item.funcType).findViewById(AppResources.IdRes.red_dot_view).getVisibility() == View.VISIBLE);
            }
        }
        return dots.toString();
    }

    private static String funcTypes(List<AssistiveItem> items) {
        List<String> types = new ArrayList<>();
        for (AssistiveItem item : items) {
            types.add(item.funcType);
        }
        return types.toString();
    }

    private static void advanceUntil(String what, BooleanSupplier condition) {
        Loopers.until(what, () -> {
            // Each poll first runs the main looper 100 ms forward in clock time, so delayed posts
            // such as the ball's show come due between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private void installApp(String packageName, String scheme) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches default-category VIEW intents with this scheme, so a plain VIEW of
        // such a URL resolves to the fake app.
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(activity, filter);
    }
}
