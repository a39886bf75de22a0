/*
 * A dialog fragment that shows the update text with confirm and cancel buttons, and later a
 * download progress bar, kept as one shared instance. setUpdateContent must run before show,
 * because bindContent reads the text and the cancellable flag from the fragment arguments.
 * bindContent runs once the views exist and again on every configuration change, reapplying the
 * text, button listeners and back-key handling. Button presses go to the DialogListener; dismiss
 * and reset clear the shared instance so the next getInstance builds a fresh dialog.
 */
package app.update.flow;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltaro.update.R;
import com.talnero.common.assertions.Logger;
import com.talnero.common.utils.ScreenUtils;
import com.talnero.logindialog.base.BaseDialogFragment;

public class UpdateDialog extends BaseDialogFragment {
    public TextView contentView;
    public TextView confirmButton;
    public TextView cancelButton;
    public View progressLayout;
    public TextView progressText;
    public ProgressBar progressBar;

    public View buttonLayout;
    public DialogListener listener;
    /**
     * Created lazily by getInstance and nulled by dismiss and reset.
     */
    public static UpdateDialog instance;
    /**
     * Set only after super.show returns without throwing; UpdateEntry reads it to refuse a second
     * show.
     */
    public boolean showing;

    public static UpdateDialog getInstance() {
        return instance == null ? (instance = new UpdateDialog()) : instance;
    }

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }


    /**
     * Sends onCancel at most once, then drops the listener so a later cancel does not repeat it.
     * It does not dismiss the window itself.
     */
    public final void reset() {
        showing = false;
        instance = null;
        if (listener != null) {
            listener.onCancel();
            listener = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
        instance = null;
    }

    // Stretches the dialog window over the whole screen when the check passes.
    public final void fitWindowToScreen() {
        try {
            final Dialog dialog = getDialog();
            // Returns without resizing when there is no dialog or the TabletChecker check fails.
            // Any failure below leaves the window size unchanged.
            if (dialog == null || !ScreenUtils.TabletChecker.isTablet()) {
                return;
            }
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            WindowManager wm = (WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
            }
            params.width = dm.widthPixels;
            params.height = dm.heightPixels;
            window.setAttributes(params);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the text, listeners and back-key handling, and refits the window, after
        // rotation or another configuration change.
        bindContent();
        fitWindowToScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.dialog_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.tv_update_content);
        progressText = view.findViewById(R.id.download_text);
        progressLayout = view.findViewById(R.id.progress_layout);
        progressBar = view.findViewById(R.id.download_progress);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        buttonLayout = view.findViewById(R.id.btn_layout);
        bindContent();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            // Removing the fragment first keeps show from adding the same fragment instance twice.
            // If anything throws, it is logged and showing stays false.
            fragmentManager.beginTransaction().remove(this).commit();
            super.show(fragmentManager, tag);
            showing = true;
        } catch (Exception e) {
            Logger.error("UpdateDialog", e);
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public boolean  isShowing() {
        return showing;
    }

    public final void bindContent() {
        // Throws if setUpdateContent was not called first, since the arguments would be null.
        contentView.setText(getArguments().getString("updateContent"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying. Unlike reset, the listener is kept afterwards.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // UpdateEntry passes true only for non-forced updates. A forced update gets a white,
        // disabled cancel button.
        final boolean cancelOutside = getArguments().getBoolean("cancelOutside");
        if (cancelOutside) {
            cancelButton.setTextColor(getResources().getColorStateList(R.color.dialog_button_cancel_text_color));
        } else {
            cancelButton.setTextColor(Color.WHITE);
        }
        cancelButton.setEnabled(cancelOutside);

        if(getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // When cancellable, reset notifies the listener, and returning false lets
                        // the dialog handle the back key as usual.
                        if (cancelOutside) {
                            UpdateDialog.this.reset();
                        }
                        // Swallow the back key when the update is forced.
                        return !cancelOutside;
                    }
                    return false;
                }
            });
        }
    }

    public void setUpdateContent(String updateContent, boolean cancelOutside) {
        Bundle bundle = new Bundle();
        bundle.putString("updateContent", updateContent);
        bundle.putBoolean("cancelOutside", cancelOutside);
        setArguments(bundle);
    }

    public void updateProgress(float progress, long max) {
        // progress is a fraction of max. For example, 0.25 with max 4194304 gives "25%
        // loading...1.00MB/4.00MB".
        int percent = (int) (progress * 100f);
        if(progressBar != null) {
            progressBar.setProgress(percent);
            progressBar.setMax(100);
        }

        String text = percent + "% loading..." + UpdateConfig.formatSize((long)(progress * max))
                + "/" + UpdateConfig.formatSize(max);
        if(progressText != null) {
            progressText.setText(text);
        }
    }


    /**
     * Hiding the button row removes the confirm and cancel buttons while the download runs. For a
     * total of 2048, the text starts as "0% loading... 0KB/2.00KB".
     */
    public void showProgress(int total) {
        if(buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
        if(progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
        }
        if(progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        String text = 0 + "% loading... " + 0 + "KB/" + UpdateConfig.formatSize(total);
        if(progressText != null) {
            progressText.setText(text);
        }
    }
}
