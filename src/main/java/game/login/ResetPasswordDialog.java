/*
 * Shows a password-reset form in a dialog. The user identifies the account by username or by
 * email, answers a security question and enters a new password twice. A single SelectPopup serves
 * both the security-question list and the find-way list, and the find-way choice sets selectedWay
 * and wayCode and changes the input field to match. submit copies the inputs into string fields,
 * validates them and, when the network is up, runs sendResetRequest, whose task sends those fields
 * through LoginFacade.resetPassword. On success onResetResult shows a toast and dismisses; on
 * failure a toast shows the server's message.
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
import com.talnero.logindialog.base.ActionDialogFragment;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.logindialog.utils.GameLoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordDialog extends ActionDialogFragment implements View.OnClickListener {

    // 输入框
    private EditText findWayEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView answerEdit;

    // 密码可见切换
    private ImageView passwordToggleImage;
    private ImageView confirmPasswordToggleImage;

    // 安全问题与找回方式选择
    private LinearLayout questionLine;
    private LinearLayout findWayLine;
    private LinearLayout questionPopup;
    private LinearLayout findWayPopup;
    private TextView questionText;
    private TextView findWayText;
    private ImageView questionArrowImage;
    private ImageView findWayArrowImage;

    /**
     * Each flag records whether its password field is currently shown as plain text; the toggle
     * methods flip it and choose the icon and transformation from the new value.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;

    // 重置按钮
    private Button resetButton;

    /**
     * One picker serves both lists; show gets 0 for the question list and 1 for the find-way list,
     * along with that list's popup anchor and arrow image.
     */
    private SelectPopup picker;

    private ResetPasswordListener listener;

    /**
     * Index 0 means username mode and index 1 means email mode; both findWayCallback and submit
     * branch on this index through selectedWay.
     */
    private String[] findWayOptions = new String[]{
        "By username",
        "By email"
    };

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
            // position indexes questionOptions directly and must be in the range 0 to 3.
            questionText.setText(questionOptions[position]);
        }
    };

    /**
     * Picking "By email" gives selectedWay 1, wayCode "3", an email keyboard and the email hint;
     * picking "By username" gives selectedWay 0, wayCode "1" and plain text input.
     */
    private SelectPopup.OnSelectListener findWayCallback = new SelectPopup.OnSelectListener() {
        @Override
        public void onSelected(int position) {
            selectedWay = position;
            findWayText.setText(findWayOptions[position]);
            // A position other than 0 or 1 changes only the label, and leaves wayCode, the input
            // type and the hint as they were.
            if (position == 0) {
                wayCode = "1";
                findWayEdit.setInputType(
                        android.text.InputType.TYPE_CLASS_TEXT
                                );
                findWayEdit.setHint(getString(ResourceIds.Strings.bizgame_hint_input_username));
            } else if (position == 1) {
                wayCode = "3";
                findWayEdit.setInputType(
                        android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                );
                findWayEdit.setHint(getString(ResourceIds.Strings.bizgame_hint_input_email));
            }
        }
    };


    /**
     * The defaults, selectedWay 0 and wayCode "1", match username mode before the user picks
     * anything.
     */
    private int selectedWay = 0;

    // 重置密码参数（提交时从输入框读取）
    private String identifier = "";
    private String usernameByName = "";
    private String phoneNumber = "";
    private String email = "";
    private String password = "";
    private String confirmPassword = "";
    private String tipJson = "";
    private String question = "";
    private String answer = "";
    private String wayCode = "1";

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.ViewIds.pwd_open_img) {
            togglePasswordVisibility();
        } else if (id == ResourceIds.ViewIds.confirm_pwd_open_img) {
            toggleConfirmPasswordVisibility();
        } else if (id == ResourceIds.ViewIds.question_line) {
            picker.show(context, 0,
                    questionPopup, questionArrowImage,
                    questionOptions, questionCallback);
        } else if (id == ResourceIds.ViewIds.find_way_line) {
            picker.show(context, 1,
                    findWayPopup, findWayArrowImage,
                    findWayOptions, findWayCallback);
        } else if (id == ResourceIds.ViewIds.reset_btn) {
            submit();
        }  else if (id == ResourceIds.ViewIds.bg_frame) {
            // Dismisses and then notifies; onDismissRequested is the listener's only callback, and
            // a successful reset does not call it.
            dismiss();
            if (listener != null) {
                listener.onDismissRequested();
            }
        }
    }

    // 提交按钮：读取输入框内容，校验输入，调用重置密码接口
    private void submit() {
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        question = questionText.getText().toString().trim();
        answer = answerEdit.getText().toString().trim();
        // identifier holds the find-way field, which is a username or an email depending on
        // selectedWay.
        identifier = findWayEdit.getText().toString().trim();
        // The same "Username cannot be empty" message is shown in both modes.
        if (TextUtils.isEmpty(identifier)) {
            ErrorReporter.show("Username cannot be empty", Toast.LENGTH_LONG);
            return;
        }
        if (selectedWay == 0) {
            usernameByName = identifier;
            phoneNumber = "";
            email = "";
        } else if (selectedWay == 1) {
            email = identifier;
            phoneNumber = "";
            usernameByName = "";
        }
        if (TextUtils.isEmpty(question)) {
            ErrorReporter.show("Question cannot be empty", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(answer)) {
            ErrorReporter.show("Answer cannot be empty", Toast.LENGTH_LONG);
            return;
        }
        // tipJson is built before the password checks, so a password failure still leaves it
        // updated.
        try {
            JSONObject tipObj = new JSONObject();
            tipObj.put("question", question);
            tipObj.put("answer", answer);
            tipJson = tipObj.toString();
        } catch (JSONException e) {
        }
        // Passwords are checked last here, after the identifier, question and answer.
        // checkPassword's first holds the pass flag and second holds the message.
        if (!AppInfo.checkPassword(password).first) {
            ErrorReporter.show(AppInfo.checkPassword(password).second, Toast.LENGTH_LONG);
            return;
        }
        if (!AppInfo.checkPassword(confirmPassword).first) {
            ErrorReporter.show(AppInfo.checkPassword(confirmPassword).second, Toast.LENGTH_LONG);
            return;
        }
        if (!password.equals(confirmPassword)) {
            ErrorReporter.show("Confirmation password is not identical",
                    Toast.LENGTH_LONG);
            return;
        }

        // With no network, nothing is sent and this method shows no message.
        if (GameLoginHelper.getInstance().isNetworkConnected()) {
            sendResetRequest();
        }


    }

    // 调用重置密码接口，回调中显示结果
    private void sendResetRequest() {
        // The task's model field carries the response from execute to callback; unlike the
        // register flow, no analytics are reported here.
        TaskRunner.exec(new TaskRunner.Task() {
            GameLoginModel model = null;
            @Override
            public void callback(Exception e) {
                if (e != null) {
                    Logger.e("GameResetPwdDialogFragment",
                            "Find password fail\uff1a" + e.getMessage());
                    String errorMsg = e.getMessage();
                    // The text after the 11-character marker "errorMsg : " is shown on its own.
                    // For example, "x errorMsg : bad answer" shows as "bad answer".
                    if (errorMsg != null && errorMsg.contains("errorMsg : ")) {
                        errorMsg = errorMsg.substring(errorMsg.indexOf("errorMsg : ") + 11);
                        ErrorReporter.show(errorMsg, Toast.LENGTH_LONG);
                    }else {
                        ErrorReporter.show("Find password fail:" + e.getMessage(),
                                Toast.LENGTH_LONG);
                    }
                } else {
                    onResetResult(model);
                }
            }
            @Override
            public void execute() throws Exception {
                // 密码与安全问题答案不写入日志
                Logger.d("GameResetPwdDialogFragment","request params: " +
                        "username=" + usernameByName + "&password=***" + "&tip=***" + "&phoneNumber=" +
                        phoneNumber + "&email=" + email);
                // Sends usernameByName, not identifier, so in email mode the username argument is
                // "".
                model = LoginFacade.resetPassword(usernameByName,
                        tipJson, password, phoneNumber, email, wayCode);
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

    @Override
    protected int getLayoutId() {
        return ResourceIds.Layout.bizgame_game_reset_password;
    }

    @Override
    protected String getTitle() {
        return getString(ResourceIds.Strings.bizgame_game_reset_pwd_title);
    }

    /**
     * Every click and submit path uses the views looked up here, so this must run before any click
     * reaches onClick.
     */
    @Override
    protected void initViews(View root) {
        findWayEdit = root.findViewById(ResourceIds.ViewIds.find_way_edit);
        passwordEdit = root.findViewById(ResourceIds.ViewIds.password_edit);
        confirmPasswordEdit = root.findViewById(ResourceIds.ViewIds.confirm_password_edit);
        answerEdit = root.findViewById(ResourceIds.ViewIds.answer_edit);
        passwordToggleImage = root.findViewById(ResourceIds.ViewIds.pwd_open_img);
        confirmPasswordToggleImage = root.findViewById(ResourceIds.ViewIds.confirm_pwd_open_img);
        questionLine = root.findViewById(ResourceIds.ViewIds.question_line);
        findWayLine = root.findViewById(ResourceIds.ViewIds.find_way_line);

        questionPopup = root.findViewById(ResourceIds.ViewIds.question_pop);
        findWayPopup = root.findViewById(ResourceIds.ViewIds.find_way_pop);

        questionText = root.findViewById(ResourceIds.ViewIds.question_text);
        findWayText = root.findViewById(ResourceIds.ViewIds.find_way_text);
        resetButton = root.findViewById(ResourceIds.ViewIds.reset_btn);
        questionArrowImage = root.findViewById(ResourceIds.ViewIds.question_up_down_image);
        findWayArrowImage = root.findViewById(ResourceIds.ViewIds.find_way_up_down_image);

        passwordToggleImage.setOnClickListener(this);
        confirmPasswordToggleImage.setOnClickListener(this);
        questionLine.setOnClickListener(this);
        findWayLine.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        root.findViewById(ResourceIds.ViewIds.bg_frame).setOnClickListener(this);
        // dialog_rela has no branch in onClick, so taps on it are taken by that view and do
        // nothing.
        root.findViewById(ResourceIds.ViewIds.dialog_rela).setOnClickListener(this);
        picker = new SelectPopup();
    }

    public interface ResetPasswordListener {
        void onDismissRequested();
    }

    public void setListener(ResetPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Only a null model is rejected; the data is logged as it is, and the model is neither saved
     * nor passed to the listener. The success toast goes through Toast with context instead of
     * ErrorReporter.
     */
    private void onResetResult(GameLoginModel model) {
        if (model == null) {
            return;
        }
        Logger.d("GameResetPwdDialogFragment","Find password success\uff1a" +
                model.getData());
        Toast.makeText(context,"Find password success", Toast.LENGTH_LONG).show();
        dismiss();
    }


}
