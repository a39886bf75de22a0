/*
 * Shows a registration form in a dialog and sends the entered account details to
 * LoginFacade.register. One onClick routes clicks from the two eye icons, the question row, the
 * register button and the background frame. initViews must run first, because it looks up every
 * view and sets this class as their click listener. submit copies the inputs into the string
 * fields, checks them in order and, when the network is up, starts sendRegisterRequest, whose task
 * reads those same fields. Each outcome is reported to GameAnalytics, then either shown as an
 * error toast or passed to onRegisterResult, which saves the model and tells the RegisterListener.
 */
package game.login;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.login.api.LoginFacade;
import app.login.picker.SelectPopup;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.AppInfo;
import com.talnero.common.utils.TaskRunner;
import com.talnero.common.ui.ErrorReporter;
import com.talnero.resource.ResourceIds;
import com.talnero.gamestats.GameAnalytics;
import com.talnero.logindialog.base.ActionDialogFragment;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.logindialog.utils.GameLoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog extends ActionDialogFragment implements View.OnClickListener {

    // 输入框
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView answerEdit;
    private TextView phoneNumberEdit;
    private TextView emailEdit;

    // 密码可见切换
    private ImageView passwordToggleImage;
    private ImageView confirmPasswordToggleImage;
    /**
     * Each flag records whether its field is currently showing plain text; the toggle methods flip
     * it and then choose the eye icon and the transformation from the new value.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;

    // 安全问题选择
    private LinearLayout questionLine;
    private LinearLayout questionPopup;
    private TextView questionText;
    private ImageView questionArrowImage;
    private SelectPopup questionPicker;

    // 注册按钮
    private Button registerButton;

    /**
     * Stays null until setListener is called; both uses check for null, so the dialog also works
     * without a listener.
     */
    private RegisterListener listener;

    // 注册参数（提交时从输入框读取）
    private String username = "";
    /**
     * These are refilled from the views at the start of every submit, before validation, and the
     * request task reads them later, so a submit that fails validation still overwrites them.
     */
    private String password = "";
    private String confirmPassword = "";
    /**
     * Holds the question and answer as JSON text; it is built only after every check in submit has
     * passed.
     */
    private String tipJson = "";
    private String phoneNumber = "";
    private String email = "";
    private String question = "";
    private String answer = "";

    // 安全问题可选项
    private String[] questionOptions = new String[]{
        "Where was my born?",
        "What's my father's name?",
        "What's my mother's name?",
        "What's my brother's name?"
    };

    // 安全问题选择回调
    private SelectPopup.OnSelectListener questionCallback = new SelectPopup.OnSelectListener() {
        @Override
        public void onSelected(int position) {
            // position indexes questionOptions directly, so it must be in the range 0 to 3.
            questionText.setText(questionOptions[position]);
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dispatches on the clicked view's id; ids with no branch, such as dialog_rela, do
        // nothing.
        if (id == ResourceIds.ViewIds.pwd_open_img) {
            togglePasswordVisibility();
        } else if (id == ResourceIds.ViewIds.confirm_pwd_open_img) {
            toggleConfirmPasswordVisibility();
        } else if (id == ResourceIds.ViewIds.question_line) {
            questionPicker.show(context, 0,
                    questionPopup, questionArrowImage,
                    questionOptions, questionCallback);
        } else if (id == ResourceIds.ViewIds.register_btn) {
            submit();
        } else if (id == ResourceIds.ViewIds.bg_frame) {
            // Dismisses first and then notifies; onDialogClose fires only on this background tap,
            // and a successful register calls onRegisterSuccess instead.
            dismiss();
            if (listener  != null) {
                listener.onDialogClose();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.Layout.bizgame_game_register;
    }

    @Override
    protected String getTitle() {
        return getString(ResourceIds.Strings.bizgame_game_register);
    }

    /**
     * Every click and submit path uses the views looked up here, so this must have run before any
     * click reaches onClick.
     */
    @Override
    protected void initViews(View root) {
        usernameEdit = root.findViewById(ResourceIds.ViewIds.username_edit);
        passwordEdit = root.findViewById(ResourceIds.ViewIds.password_edit);
        confirmPasswordEdit = root.findViewById(ResourceIds.ViewIds.confirm_password_edit);
        answerEdit = root.findViewById(ResourceIds.ViewIds.answer_edit);
        phoneNumberEdit = root.findViewById(ResourceIds.ViewIds.phone_number_edit);
        emailEdit = root.findViewById(ResourceIds.ViewIds.email_edit);
        passwordToggleImage = root.findViewById(ResourceIds.ViewIds.pwd_open_img);
        confirmPasswordToggleImage = root.findViewById(ResourceIds.ViewIds.confirm_pwd_open_img);

        questionLine = root.findViewById(ResourceIds.ViewIds.question_line);
        questionPopup = root.findViewById(ResourceIds.ViewIds.question_pop);
        questionText = root.findViewById(ResourceIds.ViewIds.question_text);
        registerButton = root.findViewById(ResourceIds.ViewIds.register_btn);

        questionArrowImage = root.findViewById(ResourceIds.ViewIds.question_up_down_image);
        passwordToggleImage.setOnClickListener(this);
        confirmPasswordToggleImage.setOnClickListener(this);

        questionLine.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        root.findViewById(ResourceIds.ViewIds.bg_frame).setOnClickListener(this);
        // dialog_rela gets a listener but has no branch in onClick, so taps on it are taken by
        // that view and do nothing.
        root.findViewById(ResourceIds.ViewIds.dialog_rela).setOnClickListener(this);

        questionPicker = new SelectPopup();
    }

    public interface RegisterListener {
        void onRegisterSuccess();
        void onDialogClose();
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    // 提交按钮：读取输入框内容，校验输入，调用注册接口
    private void submit() {
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        question = questionText.getText().toString().trim();
        answer = answerEdit.getText().toString().trim();
        phoneNumber = phoneNumberEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ErrorReporter.show("Username cannot be empty", Toast.LENGTH_LONG);
            return;
        }
        // checkPassword returns a pair: first is the pass flag and second is the message shown on
        // failure. It is called a second time just to get that message.
        if (!AppInfo.checkPassword(password).first) {
            ErrorReporter.show(AppInfo.checkPassword(password).second, Toast.LENGTH_LONG);
            return;
        }
        if (!AppInfo.checkPassword(confirmPassword).first) {
            ErrorReporter.show(AppInfo.checkPassword(confirmPassword).second, Toast.LENGTH_LONG);
            return;
        }
        // Both values were trimmed when read, so "abc " and " abc" count as identical here.
        if (!password.equals(confirmPassword)) {
            ErrorReporter.show("Confirmation password is not identical",
                    Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(question)) {
            ErrorReporter.show("Question cannot be empty", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(answer)) {
            ErrorReporter.show("Answer cannot be empty", Toast.LENGTH_LONG);
            return;
        }
        // For the question "Where was my born?" and the answer "X", tipJson becomes
        // {"question":"Where was my born?","answer":"X"}.
        try {
            JSONObject tipObj = new JSONObject();
            tipObj.put("question", question);
            tipObj.put("answer", answer);
            tipJson = tipObj.toString();
        } catch (JSONException e) {
        }

        // When there is no network, nothing is sent and this method shows no message.
        if (GameLoginHelper.getInstance().isNetworkConnected()) {
            sendRegisterRequest();
        }


    }

    // 调用注册接口，回调中处理结果
    private void sendRegisterRequest() {
        // The task's own model field carries the response from execute to callback; callback
        // treats a null e as success and reads model then.
        TaskRunner.exec(new TaskRunner.Task() {
            GameLoginModel model = null;
            @Override
            public void callback(Exception e) {
                // Analytics are reported for every outcome. userId is "" on failure or when no
                // model or no data came back.
                boolean success = e == null;
                // userId is filled only when there is no error and both model and its data are
                // present; in every other case it is "".
                String userId =  e == null && model != null && model.getData() != null ? model.getData().getUserId() : "";
                GameAnalytics.reportLogResult("register", success,userId);
                if (e != null) {
                    Logger.e("GameRegisterDialogFragment",
                            "Register fail\uff1a" + e.getMessage());
                    String errorMsg = e.getMessage();
                    // The text after the 11-character marker "errorMsg : " is shown on its own.
                    // For example, "code 400 errorMsg : name taken" shows as "name taken".
                    if (errorMsg != null && errorMsg.contains("errorMsg : ")) {
                        errorMsg = errorMsg.substring(errorMsg.indexOf("errorMsg : ") + 11);
                        ErrorReporter.show(errorMsg, Toast.LENGTH_LONG);
                    }else {
                        ErrorReporter.show("Register fail:" + e.getMessage(),
                                Toast.LENGTH_LONG);
                    }
                } else {
                    onRegisterResult(model);
                }
            }
            @Override
            public void execute() throws Exception {
                // 密码与安全问题答案不写入日志
                Logger.d("GameRegisterDialogFragment","request params\uff1a" +
                        "username=" + username + "&password=***" + "&tip=***" + "&phoneNumber=" +
                        phoneNumber + "&email=" + email);
                // The parameters are logged first with the password and tip masked, and the
                // returned model is kept for callback.
                model = LoginFacade.register("1", username,
                        password, tipJson, phoneNumber, email);
            }
        });
    }

    // 切换密码可见性
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        passwordToggleImage.setImageResource(passwordVisible
                ? ResourceIds.Drawable.game_login_eyes_open
                : ResourceIds.Drawable.game_login_eyes_close);
        passwordEdit.setTransformationMethod(passwordVisible
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor at the end of the text after the transformation is swapped.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    // 切换确认密码可见性
    private void toggleConfirmPasswordVisibility() {
        confirmPasswordVisible = !confirmPasswordVisible;
        confirmPasswordToggleImage.setImageResource(confirmPasswordVisible
                ? ResourceIds.Drawable.game_login_eyes_open
                : ResourceIds.Drawable.game_login_eyes_close);
        confirmPasswordEdit.setTransformationMethod(confirmPasswordVisible
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
    }

    // 注册成功处理
    private void onRegisterResult(GameLoginModel model) {
        // A missing model or data returns silently, so the dialog stays open and no message
        // appears.
        if (model == null || model.getData() == null) {
            return;
        }
        // The model is saved before the dialog is dismissed, and the listener is notified last.
        GameLoginHelper.getInstance().saveUserModelInfo(model);
        dismiss();
        Logger
                .d("GameRegisterDialogFragment","Register success\uff1a" + model.getData().toString());
        ErrorReporter.show("Register success", Toast.LENGTH_LONG);
        if (listener != null) {
            listener.onRegisterSuccess();
        }
    }


}
