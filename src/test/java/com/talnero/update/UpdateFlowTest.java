/*
 * Runs the in-game update from the game's launch to its outcome. UpgradeApi.offer sets what the
 * upgrade endpoint answers: a version, a jump type and a forced flag. Starting AppActivity
 * triggers the check, and the tests then drive the UpdateDialog fragment that appears. setUp
 * resets the update module's static state before start-up, and tearDown releases any held download
 * and resets the offer and callback. UpgradeApi.hold() stops a download at half the APK so
 * progress and cancellation can be checked before release(), and UpdateManager.manualUpdate
 * reports its outcome to recorder as error codes.
 */
package com.talnero.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.update.common.PrefsStore;
import app.update.download.DownloadManager2;
import app.update.flow.UpdateConfig;
import app.update.flow.UpdateDialog;
import app.upgrade.request.GameUpgradeRequest;
import com.talnero.common.utils.AppInfo;
import com.talnero.update.openapi.UpdateManager;
import com.talnero.update.openapi.UpdateZygoteProvider;

import example.StartExample;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;
import stub.server.UpgradeApi;
import testing.Loopers;

/**
 * The in-game update as the game meets it: the provider created at process start, the main
 * activity's check against the stand-in upgrade server, the dialog, the jump or the download and
 * the install.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    private Application app;
    private StubServer server;
    /**
     * The installed version code. Offering version + 1 makes an update available, while offering
     * version itself means none.
     */
    private int version;
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Because of &=, the flag stays true only if every onError call ran on the main looper.
     */
    private boolean codesOnMainThread = true;

    private final UpdateManager.UpdateCallback recorder = new UpdateManager.UpdateCallback() {
        @Override
        public void onError(int errorCode, String extraMessage) {
            codesOnMainThread &= Looper.myLooper() == Looper.getMainLooper();
            codes.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Set before anything binds, so bindService calls reach the app's real services.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The update module's state is process-wide; each test is a new process start.
        UpdateConfig.initialized.set(false);
        // The static fields are cleared before host(), so this start acts as a first load with no
        // cached answer, dialog, download or host activity.
        clearUpdateState();
        server = StartExample.host();
        version = AppInfo.getVersionCode(app);
    }

    @After
    public void tearDown() {
        UpgradeApi.release();
        // Resets the offer to version 0 with no jump type and no forced update.
        UpgradeApi.offer(0, null, false);
        UpdateConfig.callback = null;
    }

    /**
     * Also called between launches within a test, so each new launch behaves as a first start.
     */
    private static void clearUpdateState() {
        UpdateConfig.updateJson = null;
        UpdateConfig.firstLoad = true;
        UpdateConfig.requesting = false;
        UpdateConfig.callback = null;
        UpdateDialog.instance = null;
        DownloadManager2.instance = null;
        UpdateZygoteProvider.hostActivity = null;
    }

    private UpdateDialog startGame() {
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        Loopers.until("the update dialog", () -> dialogOf(game) != null);
        return dialogOf(game);
    }

    private static UpdateDialog dialogOf(Activity game) {
        UpdateDialog dialog = (UpdateDialog) game.getFragmentManager().findFragmentByTag("GameUpdateDialogFragment");
        // A fragment counts only while it is found and its dialog is showing; otherwise null is
        // returned, which the polls wait past.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static void pressBack(UpdateDialog dialog) {
        // Both halves of a back press are sent, then the main looper is idled so that any
        // dismissal it posts has run before the assertions.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void untilHalfDownloaded(UpdateDialog dialog) {
        // With the download held, progress stops at 50, the text starts with "50% loading..." and
        // the buttons are hidden.
        Loopers.until("half the APK", () -> dialog.progressBar.getProgress() == 50);
        assertTrue(dialog.progressText.getText().toString().startsWith("50% loading..."));
        assertEquals(View.GONE, dialog.buttonLayout.getVisibility());
    }

    @Test
    public void noUpdateWhenTheServerHasNone() {
        // The offered version equals the installed one, so no dialog appears, needUpdate is false,
        // and manualUpdate reports 1001.
        UpgradeApi.offer(version, 3, false);
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        Loopers.until("the upgrade answer", () -> UpdateConfig.getConfigJson() != null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(dialogOf(game));
        assertFalse(UpdateManager.needUpdate(app));
        UpdateManager.manualUpdate(app, recorder);
        Loopers.until("the manual answer", () -> !codes.isEmpty());
        assertEquals(List.of(1001), codes);
    }

    @Test
    public void confirmDownloadsWithProgressStoresAndInstalls() throws Exception {
        UpgradeApi.offer(version + 1, 3, false);
        UpgradeApi.hold();
        UpdateDialog dialog = startGame();
        // The text shows "-V1." followed by the new version code, so with an installed version 5
        // it contains "-V1.6".
        assertTrue(dialog.contentView.getText().toString().contains("-V1." + (version + 1)));

        dialog.confirmButton.performClick();
        untilHalfDownloaded(dialog);
        UpgradeApi.release();
        // download_path is read with an empty default and is polled until it is stored.
        Loopers.until("the download", () -> !PrefsStore.getInstance().getString("download_path", "").isEmpty());
        Loopers.until("the dialog to close", () -> !dialog.isAdded());

        File apk = new File(PrefsStore.getInstance().getString("download_path", ""));
        // The saved file must match, byte for byte, the APK the stub serves for that version, and
        // download_version must record that version.
        assertTrue(java.util.Arrays.equals(UpgradeApi.apkBytes(version + 1), Files.readAllBytes(apk.toPath())));
        assertEquals(version + 1, PrefsStore.getInstance().getInt("download_version", 0));
        Loopers.until("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is opened with a content URI under the app's file provider authority.
        assertEquals("com.example.game.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void forcedUpdateCannotBeCancelled() {
        UpgradeApi.offer(version + 1, 3, true);
        UpdateDialog dialog = startGame();

        // For a forced update, the cancel button is disabled, the fragment is not cancelable, and
        // a back press leaves the dialog showing.
        assertFalse(dialog.cancelButton.isEnabled());
        assertFalse(dialog.isCancelable());
        pressBack(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void cancelDuringDownload() {
        UpgradeApi.offer(version + 1, 3, false);
        UpgradeApi.hold();
        UpdateDialog dialog = startGame();
        dialog.confirmButton.performClick();
        untilHalfDownloaded(dialog);

        pressBack(dialog);
        assertFalse(dialog.isAdded());
        UpgradeApi.release();
        // An unbound service connection is taken as the download service having stopped. After
        // that, no path is stored, the Download dir is empty or missing, and no installer was
        // started.
        Loopers.until("the service to stop", () -> !shadowOf(app).getUnboundServiceConnections().isEmpty());
        assertEquals("", PrefsStore.getInstance().getString("download_path", ""));
        File[] left = app.getExternalFilesDir("Download").listFiles();
        assertTrue(left == null || left.length == 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playAndPartnerStoreJumps() {
        // Jump type 1 opens the market URI, aimed at the store package by setPackage.
        UpgradeApi.offer(version + 1, 1, false);
        startGame().confirmButton.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", play.getDataString());
        assertEquals("com.android.vending", play.getPackage());

        clearUpdateState();
        // Jump type 2 opens the game detail URL, which carries game_id=40.
        UpgradeApi.offer(version + 1, 2, false);
        startGame().confirmButton.performClick();
        assertEquals(UpdateConfig.getGameDetailUrl(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(UpdateConfig.getGameDetailUrl().contains("game_id=40"));

        // A jumpType the server leaves out: the confirm click neither crashes nor goes anywhere.
        clearUpdateState();
        UpgradeApi.offer(version + 1, null, false);
        UpdateDialog dialog = startGame();
        dialog.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void manualUpdateFromTheItem() {
        // The game's own check gets no answer, so nothing is cached.
        GameUpgradeRequest.upgradeUrl = server.url("/game/missing");
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // requesting turns false once the failed check has finished.
        Loopers.until("the failed check", () -> !UpdateConfig.requesting);
        shadowOf(Looper.getMainLooper()).idle();

        // As the assistive touch's UpdateItem calls it: each tap asks the server first.
        UpdateManager.manualUpdate(app, recorder);
        Loopers.until("the failed request", () -> !codes.isEmpty());
        // A failed request is reported as 1004, and codesOnMainThread confirms it was delivered on
        // the main looper.
        assertEquals(List.of(1004), codes);
        assertTrue(codesOnMainThread);
        // With the normal URL restored and an update offered, the manual check shows the dialog on
        // the game activity that is already running.
        GameUpgradeRequest.upgradeUrl = server.url("/game/sdkGameUpgrade");
        UpgradeApi.offer(version + 1, 3, false);
        UpdateManager.manualUpdate(app, recorder);
        Loopers.until("the update dialog", () -> dialogOf(game) != null);
        // needUpdate is true once the manual check's answer has been cached.
        assertTrue(UpdateManager.needUpdate(app));
    }
}
