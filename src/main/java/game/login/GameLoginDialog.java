/*
 * Shows a username and password login dialog and routes its buttons to login, quick login,
 * password reset and registration. A login tap trims and validates the fields, then, when the
 * network is connected, runs LoginFacade.login on a background job; on success the result is
 * saved, the dialog dismisses and GameLoginHelper returns the login data. The child dialogs report
 * back through the listener callbacks, where success closes and returns and dismiss requests close
 * this dialog. A static instance backs getInstance and is cleared in dismiss so the next call
 * builds a fresh dialog.
 */
package game.login;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.login.api.LoginFacade;
import com.talnero.bizgame.R;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.AppInfo;
import com.talnero.common.utils.TaskRunner;
import com.talnero.common.ui.ErrorReporter;
import com.talnero.logindialog.base.ActionDialogFragment;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.logindialog.utils.GameLoginHelper;
import com.talnero.gamestats.GameAnalytics;

/**
 * Login dialog with username and password.
 */
@SuppressLint("ValidFragment")
public class GameLoginDialog extends ActionDialogFragment
        implements View.OnClickListener, GameQuickLoginDialog.QuickLoginListener, RegisterDialog.RegisterListener, ResetPasswordDialog.ResetPasswordListener {

    private FrameLayout bgFrame;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView resetPwdText;
    private Button loginButton;
    private Button quickLoginButton;
    private Button registerButton;
    private ImageView pwdOpenImg;
    /**
     * Starts false, so the first toggle shows the password as plain text.
     */
    private boolean pwdVisible;

    /**
     * Filled from the edit fields in attemptLogin and read by the background job in requestLogin.
     */
    private String username = "";
    private String password = "";

    public GameLoginDialog() {
        // Required empty public constructor
    }

    /**
     * Created lazily by getInstance and set back to null in dismiss.
     */
    private static GameLoginDialog instance = null;

    public static GameLoginDialog getInstance() {
        if (instance == null) {
            instance = new GameLoginDialog();
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bizgame_game_login;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.bizgame_game_login);
    }

    @Override
    protected void initViews(View view) {
        usernameEdit = view.findViewById(R.id.username_edit);
        passwordEdit = view.findViewById(R.id.password_edit);
        resetPwdText = view.findViewById(R.id.reset_pwd_text);
        loginButton = view.findViewById(R.id.login_btn);
        quickLoginButton = view.findViewById(R.id.quick_login_btn);
        registerButton = view.findViewById(R.id.register_btn);
        pwdOpenImg = view.findViewById(R.id.pwd_open_img);
        bgFrame = view.findViewById(R.id.bg_frame);
        pwdOpenImg.setOnClickListener(this);
        resetPwdText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        quickLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        bgFrame.setOnClickListener(this);
        // Registering dialog_rela makes it take its own taps, and onClick has no branch for its
        // id, so taps there do nothing.
        view.findViewById(R.id.dialog_rela).setOnClickListener(this);
    }

    private void attemptLogin() {
        // Both fields are trimmed, so a password of only spaces becomes empty before it is
        // checked.
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        // 验证用户名是否为空
        if (TextUtils.isEmpty(username)) {
            ErrorReporter.showMessage("Username cannot be empty", Toast.LENGTH_LONG);
            return;
        }
        //验证密码
        if (!AppInfo.checkPassword(password).first) {
            ErrorReporter.showMessage(AppInfo.checkPassword(password).second, Toast.LENGTH_LONG);
            return;
        }

        // When isNetworkConnected is false no login is attempted and this method shows no message.
        if (GameLoginHelper.getInstance().isNetworkConnected()) {
            requestLogin();
        }

    }

    private void requestLogin() {
        TaskRunner.runAsync(new TaskRunner.Job() {
            // Set by execute and read later in callback.
            GameLoginModel result = null;

            @Override
            public void callback(final Exception e) {
                // The user id is reported only for a successful call with data present, otherwise
                // an empty string.
                GameAnalytics.reportLogResult("login", e == null, e == null && result != null && result.getData() != null ? result.getData().getUserId() : "");
                if (e != null) {
                    Logger.error("GameLoginDialogFragment", "Login fail：" + e.getMessage());
                    String exceptionMessage = e.getMessage();
                    // Server errors carry their text after the marker "errorMsg : ", which is 11
                    // characters long, so startIndex + 11 is where the message begins; for "...
                    // errorMsg : bad password" the toast shows "bad password".
                    if (exceptionMessage != null && exceptionMessage.contains("errorMsg : ")) {
                        int startIndex = exceptionMessage.indexOf("errorMsg : ");
                        String toastMessage = exceptionMessage.substring(startIndex + 11);
                        ErrorReporter.showMessage(toastMessage, Toast.LENGTH_LONG);
                    } else {
                        ErrorReporter.showMessage("Login fail:" + e.getMessage(), Toast.LENGTH_LONG);
                    }

                } else {
                    // A successful call whose result or data is null shows nothing and leaves the
                    // dialog open.
                    handleLoginResult(result);
                }
            }

            @Override
            public void execute() throws Exception {
                Logger.debug("GameLoginDialogFragment", "request params：username=" + username);
                result = LoginFacade.login("1", username, password);

            }
        });
    }

    private void handleLoginResult(GameLoginModel result) {
        if (result != null && result.getData() != null) {
            GameLoginHelper.getInstance().saveUserModelInfo(result);
            Logger.debug("GameLoginDialogFragment", "Login success：" + result.getData().toString());
            ErrorReporter.showMessage("Login success", Toast.LENGTH_LONG);

            closeAndReturn();
        }
    }

    private void closeAndReturn() {
        dismiss();
        // dismiss runs first, clearing the static instance, before the helper is told to return
        // the login data.
        GameLoginHelper.getInstance().setReturnLoginData();
    }

    @Override
    public void onLoginSuccess() {
        closeAndReturn();
    }


    private void showQuickLogin() {
        GameQuickLoginDialog gameQuickLoginDialog = new GameQuickLoginDialog();
        gameQuickLoginDialog.show(getFragmentManager(), "GameQuickLoginDialogFragment");
        gameQuickLoginDialog.setListener(this);
    }

    private void showResetPwd() {
        ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog();
        resetPasswordDialog.show(getFragmentManager(), "GameResetPwdDialogFragment");
        resetPasswordDialog.setListener(this);
    }

    private void showRegister() {
        RegisterDialog registerDialog = new RegisterDialog();
        registerDialog.show(getFragmentManager(), "GameRegisterDialogFragment");
        registerDialog.setListener(this);
    }

    private void togglePasswordVisibility() {
        pwdVisible = !pwdVisible;
        pwdOpenImg.setImageResource(pwdVisible ? R.drawable.game_login_eyes_open : R.drawable.game_login_eyes_close);
        // Plain text when visible, masked otherwise; the cursor is then placed at the end of the
        // text.
        passwordEdit.setTransformationMethod(pwdVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        int selEnd = passwordEdit.getText().toString().length();
        passwordEdit.setSelection(selEnd);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            attemptLogin();
        } else if (v.getId() == R.id.quick_login_btn) {
            showQuickLogin();
        } else if (v.getId() == R.id.reset_pwd_text) {
            showResetPwd();
        } else if (v.getId() == R.id.register_btn) {
            showRegister();
        } else if (v.getId() == R.id.pwd_open_img) {
            togglePasswordVisibility();
        } else if (v.getId() == R.id.bg_frame) {
            // A background tap closes the dialog.
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the shared instance lets getInstance build a new dialog next time.
        instance = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the helper's login flag whenever this fragment is destroyed, after a success or a
        // plain dismiss alike.
        GameLoginHelper.getInstance().resetLoginFlag();
    }

    @Override
    public void onDismiss() {
        // Called by the quick login dialog when its background is tapped, so both dialogs close.
        dismiss();
    }

    @Override
    public void onDismissRequested() {
        dismiss();
    }

    @Override
    public void onDialogClose() {
        dismiss();
    }

    @Override
    public void onRegisterSuccess() {
        // A successful registration closes this dialog and returns the login data, as a login
        // would.
        closeAndReturn();
    }
}
