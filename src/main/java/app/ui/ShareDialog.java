/*
 * A dialog fragment that shows a title and a message, falling back to string resources when either
 * is empty. It has confirm and cancel buttons that each notify the optional callback and then
 * close the dialog. Title, content and callback are plain fields read when the view is built, so
 * they must be set before that.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltaro.assistanttouch.AppResources;

/**
 * Asks to install the share app: its title and content (or the default texts), a download button
 * that starts the install and a later button.
 */
public class ShareDialog extends BaseDialogFragment2 {

    /**
     * In the code here, only onDismiss touches this field, and it sets it to null.
     */
    public static ShareDialog instance;

    public String title;
    public String content;
    public Callback callback;

    public interface Callback {
        void startInstall();

        void onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.dialog_prompt, container, false);
        ((TextView) view.findViewById(AppResources.IdRes.tv_promotion_title))
                .setText(TextUtils.isEmpty(title) ? getString(AppResources.StringRes.at_dialog_title) : title);
        ((TextView) view.findViewById(AppResources.IdRes.text))
                .setText(TextUtils.isEmpty(content) ? getString(AppResources.StringRes.at_dialog_message) : content);
        view.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.startInstall();
                }
                // Dismisses even when no callback is set, so the button always closes the dialog.
                dismiss();
            }
        });
        view.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the superclass handling on every dismissal path, whether from either button
        // or from anything else.
        instance = null;
    }
}
