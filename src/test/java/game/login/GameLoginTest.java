/*
 * Drives the login SDK's dialogs as a player would under Robolectric: each dialog fragment is
 * found by its tag, its fields are typed into and its buttons are clicked. showLogin opens the
 * login dialog through SdkInitializer.userLogin with a callback that appends the logged-in user id
 * to logins, so the tests count successful logins by that list's size. Every wait goes through
 * Loopers.until, which idles the main looper and polls a condition. User names end in
 * System.nanoTime() so that each run registers a name not taken before.
 */
package game.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnero.bizgame.R;
import com.talnero.aggregationsdk.SdkInitializer;
import com.talnero.logindialog.utils.GameLoginHelper;

import java.util.ArrayList;
import java.util.List;

import example.StartExample;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import testing.Loopers;

/** A player logs in through the dialogs, as the game's userLogin shows them. */
@RunWith(RobolectricTestRunner.class)
public class GameLoginTest {

    /**
     * Fragment tags looked up with findFragmentByTag; they must match the tags under which the SDK
     * shows each dialog, or dialog() and view() return null.
     */
    private static final String LOGIN = "GameLoginDialogFragment";
    private static final String REGISTER = "GameRegisterDialogFragment";
    private static final String RESET = "GameResetPwdDialogFragment";
    private static final String QUICK = "GameQuickLoginDialogFragment";

    /**
     * Shared by every callback that showLogin registers, so a second showLogin in one test keeps
     * counting from the first.
     */
    private final List<String> logins = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StartExample.host();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void registerLogOutAndLogInAgain() {
        String name = "reg" + System.nanoTime();
        showLogin();
        click(LOGIN, R.id.register_btn);
        fillRegister(name, "abc12345", "me@example.com");
        click(REGISTER, R.id.register_btn);
        // Registering logs the player in, which shows up as the callback's first entry.
        Loopers.until("register", () -> logins.size() == 1);
        assertTrue(GameLoginHelper.getInstance().isLogin());
        assertEquals(GameLoginHelper.getInstance().getUserId(), logins.get(0));
        // A successful registration also closes the login dialog behind the register dialog.
        assertNull(dialog(LOGIN));

        GameLoginHelper.getInstance().logout();
        assertFalse(GameLoginHelper.getInstance().isLogin());
        showLogin();
        type(LOGIN, R.id.username_edit, name);
        type(LOGIN, R.id.password_edit, "abc12345");
        click(LOGIN, R.id.login_btn);
        // Waits for a second entry, the one from the callback passed by the second showLogin.
        Loopers.until("login", () -> logins.size() == 2);
        // Logging in to the same account yields the same user id that registration gave.
        assertEquals(logins.get(0), logins.get(1));
    }

    @Test
    public void refusalsShowTheirMessages() {
        String name = "ref" + System.nanoTime();
        showLogin();
        // The username field is still empty, so the login is refused before any account is
        // checked.
        click(LOGIN, R.id.login_btn);
        toast("Username cannot be empty");
        click(LOGIN, R.id.register_btn);
        fillRegister(name, "abc12345", "");
        // fillRegister typed "Paris" into the answer field, so it is blanked here to trigger the
        // empty-answer check; the email left empty does not block registration, as the wait below
        // shows.
        type(REGISTER, R.id.answer_edit, "");
        click(REGISTER, R.id.register_btn);
        toast("Answer cannot be empty");
        type(REGISTER, R.id.answer_edit, "Paris");
        click(REGISTER, R.id.register_btn);
        Loopers.until("register", () -> logins.size() == 1);

        GameLoginHelper.getInstance().logout();
        showLogin();
        click(LOGIN, R.id.register_btn);
        // Same name as the account registered above, so the register dialog refuses it.
        fillRegister(name, "xyz12345", "");
        click(REGISTER, R.id.register_btn);
        toast("Username already exists");
        // The login dialog is still open under the refused register dialog; "xyz12345" is not this
        // account's password ("abc12345").
        type(LOGIN, R.id.username_edit, name);
        type(LOGIN, R.id.password_edit, "xyz12345");
        click(LOGIN, R.id.login_btn);
        toast("Incorrect username or password");
        assertFalse(GameLoginHelper.getInstance().isLogin());
    }

    @Test
    public void resetByUsernameAndByEmail() {
        String name = "rst" + System.nanoTime();
        showLogin();
        click(LOGIN, R.id.register_btn);
        fillRegister(name, "abc12345", name + "@example.com");
        click(REGISTER, R.id.register_btn);
        Loopers.until("register", () -> logins.size() == 1);
        GameLoginHelper.getInstance().logout();

        showLogin();
        // By username to "new12345", then by email to "newer1234"; logging in with the later
        // password shows that the email reset replaced the first one.
        reset(0, name, "new12345");
        reset(1, name + "@example.com", "newer1234");
        type(LOGIN, R.id.username_edit, name);
        type(LOGIN, R.id.password_edit, "newer1234");
        click(LOGIN, R.id.login_btn);
        Loopers.until("login", () -> logins.size() == 2);
    }

    @Test
    public void quickLoginClosesOnceStorageIsGranted() {
        showLogin();
        click(LOGIN, R.id.quick_login_btn);
        Loopers.until("quick login dialog", () -> view(QUICK, R.id.quick_login_btn) != null);
        click(QUICK, R.id.quick_login_btn);
        Loopers.until("quick login", () -> logins.size() == 1);
        assertEquals(GameLoginHelper.getInstance().getUserId(), logins.get(0));
        assertNull(dialog(LOGIN));

        // the storage permissions asked for by the dialog are granted
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Mirrors the result of a permission request: a names array and a results array in
        // matching order, both storage permissions granted.
        Intent granted = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Delivering it as the result of the request captured above is what lets the quick login
        // dialog see the permissions as granted.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, granted);
        Loopers.until("quick login closed", () -> dialog(QUICK) == null);
    }

    private void showLogin() {
        // Each call registers a new callback; all of them append to the same logins list.
        SdkInitializer.userLogin(activity, "game-secret", (userId, username, userModel) -> logins.add(userId));
        Loopers.until("login dialog", () -> view(LOGIN, R.id.login_btn) != null);
    }

    /**
     * The register dialog opens after a click, so fields are filled only once its register button
     * can be found.
     */
    private void fillRegister(String name, String password, String email) {
        Loopers.until("register dialog", () -> view(REGISTER, R.id.register_btn) != null);
        type(REGISTER, R.id.username_edit, name);
        type(REGISTER, R.id.password_edit, password);
        type(REGISTER, R.id.confirm_password_edit, password);
        // Question 1 with answer "Paris" is also what reset() picks and types, so the two must
        // stay in step.
        pick(REGISTER, R.id.question_line, R.id.question_pop, 1);
        type(REGISTER, R.id.answer_edit, "Paris");
        type(REGISTER, R.id.email_edit, email);
    }

    /** way 0 by username, 1 by email; the dialog closes on success. */
    private void reset(int way, String who, String password) {
        click(LOGIN, R.id.reset_pwd_text);
        Loopers.until("reset dialog", () -> view(RESET, R.id.reset_btn) != null);
        pick(RESET, R.id.find_way_line, R.id.find_way_pop, way);
        EditText findWay = (EditText) view(RESET, R.id.find_way_edit);
        // Choosing the way switches the field's input type: plain text for a username, text with
        // the email variation for an email.
        assertEquals(way == 0 ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, findWay.getInputType());
        findWay.setText(who);
        pick(RESET, R.id.question_line, R.id.question_pop, 1);
        type(RESET, R.id.answer_edit, "Paris");
        type(RESET, R.id.password_edit, password);
        type(RESET, R.id.confirm_password_edit, password);
        click(RESET, R.id.reset_btn);
        toast("Find password success");
        Loopers.until("reset closed", () -> dialog(RESET) == null);
    }

    /**
     * Clicking the line opens the popup; the list inside it is then clicked at the given position,
     * which serves as the item id too.
     */
    private void pick(String tag, int line, int pop, int position) {
        click(tag, line);
        ListView list = (ListView) view(tag, pop).findViewById(R.id.my_listview);
        // getView builds a row for that position because the list's own children may not be laid
        // out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Only the latest toast is compared, so an earlier toast with other text does not end the
     * wait.
     */
    private void toast(String text) {
        Loopers.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Null when no fragment carries the tag, which the tests use to check that a dialog has
     * closed.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Null while the fragment or its Dialog is not there yet, so conditions passed to
     * Loopers.until can poll without throwing.
     */
    private View view(String tag, int id) {
        DialogFragment dialog = dialog(tag);
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().findViewById(id);
    }

    private void type(String tag, int id, String text) {
        ((TextView) view(tag, id)).setText(text);
    }

    /**
     * performClick returns true only if the view had a click listener that ran, so clicking a view
     * with no listener fails the test.
     */
    private void click(String tag, int id) {
        assertTrue(view(tag, id).performClick());
    }
}
