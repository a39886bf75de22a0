/*
 * Offers one-tap account creation: when its views are built it generates a random username and a
 * password that AppInfo.isValidPassword accepts and shows them. The quick login button registers
 * these credentials through LoginFacade.register on a background job; on success the account is
 * saved, the listener is told, and the dialog saves a screenshot of itself, first requesting
 * storage permission when it is missing. An error with result code 4307 regenerates the
 * credentials, and a denied permission disables the button and asks the user to save the screen
 * themselves.
 */
package game.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talnero.bizgame.R;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.AppInfo;
import com.talnero.common.utils.PermissionUtils;
import com.talnero.common.utils.RandomUtils;
import com.talnero.common.utils.TaskRunner;
import com.talnero.common.ui.ErrorReporter;
import com.talnero.logindialog.base.ActionDialogFragment;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.logindialog.utils.GameLoginHelper;
import com.talnero.gamestats.GameAnalytics;

import app.login.api.LoginFacade;

public class GameQuickLoginDialog extends ActionDialogFragment implements View.OnClickListener {
    private TextView usernameText;
    private TextView passwordText;
    private TextView saveScreenshotDescText;
    private Button quickLoginButton;
    /**
     * Kept from initViews so saveScreenshot can capture the dialog layout.
     */
    private View rootView;

    private String username = "";
    private String password = "";

    /**
     * May stay null; each call through it is null-checked.
     */
    private QuickLoginListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.bizgame_game_quick_login;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.bizgame_game_quick_login);
    }

    @Override
    protected void initViews(View view) {
        rootView = view;
        usernameText = view.findViewById(R.id.username_text);
        passwordText = view.findViewById(R.id.password_text);
        saveScreenshotDescText = view.findViewById(R.id.save_screenshot_desc_text);
        quickLoginButton = view.findViewById(R.id.quick_login_btn);

        quickLoginButton.setOnClickListener(this);
        view.findViewById(R.id.bg_frame).setOnClickListener(this);
        view.findViewById(R.id.dialog_rela).setOnClickListener(this);
        // Credentials are made each time the views are built, so a recreated view shows a new
        // pair.
        generateCredentials();
    }

    private void generateCredentials() {
        // The username is 6 random characters; the password is redrawn at 8 characters until
        // isValidPassword accepts it, with no cap on attempts.
        username = RandomUtils.randomString(6);
        password = RandomUtils.randomString(8);
        while (!AppInfo.isValidPassword(password)) {
            password = RandomUtils.randomString(8);
        }
        usernameText.setText(username);
        passwordText.setText(password);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quick_login_btn) {
            // Offline taps do nothing here.
            if (GameLoginHelper.getInstance().isNetworkConnected()) {
                requestQuickLogin();
            }
        } else if (v.getId() == R.id.bg_frame) {
            dismiss();
            // GameLoginDialog sets itself as the listener, so this closes the login dialog too.
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    private void requestQuickLogin() {
        TaskRunner.runAsync(new TaskRunner.Job() {
            GameLoginModel result = null;

            @Override
            public void callback(final Exception e) {
                // Reported under "register" because this path calls LoginFacade.register.
                GameAnalytics.reportLogResult("register", e == null, e == null && result != null && result.getData() != null ? result.getData().getUserId() : "");
                if (e != null) {
                    Logger.error("GameQuickLoginDialogFragment", "Quick login fail：" + e.getMessage());
                    String exceptionMessage = e.getMessage();
                    if (exceptionMessage != null && exceptionMessage.contains("errorMsg : ")) {
                        int startIndex = exceptionMessage.indexOf("errorMsg : ");
                        String toastMessage = exceptionMessage.substring(startIndex + 11);
                        ErrorReporter.showMessage(toastMessage + " , please try again!", Toast.LENGTH_LONG);
                        // The code sits between "resultCode = " (13 characters) and the character
                        // before the errorMsg marker; for "resultCode = 4307 errorMsg : x",
                        // resultCodeStart is 0, startIndex is 18, so substring(13, 17) gives
                        // "4307".
                        int resultCodeStart = exceptionMessage.indexOf("resultCode = ");
                        int endIndex = startIndex - 1;
                        String resultCodeStr = exceptionMessage.substring(resultCodeStart + 13, endIndex);
                        int resultCode = Integer.parseInt(resultCodeStr);
                        // the generated username is taken: make new credentials
                        if (4307 == resultCode) {
                            generateCredentials();
                        }
                    } else {
                        ErrorReporter.showMessage("Quick login fail:" + e.getMessage(), Toast.LENGTH_LONG);
                    }

                } else {
                    handleQuickLoginResult(result);
                }
            }

            @Override
            public void execute() throws Exception {
                Logger.debug("GameQuickLoginDialogFragment", "request params：username=" + username);
                result = LoginFacade.register("1", username, password, "", "", "");
            }
        });
    }

    private void handleQuickLoginResult(GameLoginModel result) {
        if (result != null && result.getData() != null) {
            GameLoginHelper.getInstance().saveUserModelInfo(result);
            Logger.debug("GameQuickLoginDialogFragment", "Quick login success：" + result.getData().toString());
            ErrorReporter.showMessage("Quick login success", Toast.LENGTH_LONG);
            if (listener != null) {
                // The listener hears of success before the screenshot step, so GameLoginDialog
                // closes while this dialog stays up until the screenshot is taken.
                listener.onLoginSuccess();
            }
            checkPermissions();
        }
    }

    private void checkPermissions() {
        // Both storage permissions must be held; if either is missing both are requested under
        // code 10001, which onRequestPermissionsResult matches.
        if (PermissionUtils.hasPermission(GlobalStore.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.hasPermission(GlobalStore.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            saveScreenshot();
        } else {
            //no write permission
            Logger.debug("GameQuickLoginDialogFragment", "no write permission");
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("GameQuickLoginDialogFragment", "grant result" + grantResults.toString());
        if (10001 == requestCode) {
            // Only the first result decides, which is the write permission given the request
            // order; the read result is not looked at.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveScreenshot();
            } else {
                showPermissionDenied();
            }
        }
    }

    private void showPermissionDenied() {
        // The button is disabled so the shown credentials cannot be registered a second time, and
        // the dialog stays open so they remain visible.
        quickLoginButton.setEnabled(false);
        saveScreenshotDescText.setText("Quick login success , but saving screenshot permission denied , please save the screen yourself for remembering the account!");
        saveScreenshotDescText.setTextColor(getResources().getColor(R.color.red_color));
    }

    private void saveScreenshot() {
        AppInfo.saveScreenshot(getActivity(), rootView);
        // dismiss comes after the capture, which takes rootView.
        dismiss();
    }

    public void setListener(QuickLoginListener listener) {
        this.listener = listener;
    }

    /**
     * GameLoginDialog implements this: onLoginSuccess after a successful registration, onDismiss
     * when the background is tapped.
     */
    public interface QuickLoginListener {
        void onLoginSuccess();

        void onDismiss();
    }
}
