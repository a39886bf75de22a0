/*
 * Shows a two-button confirmation through the support FragmentManager and relays each button press
 * or cancel to a DialogActionListener. The message and the label resource go into the arguments,
 * so the framework can rebuild the dialog from them.
 */
package com.talnero.paysdk.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A message with two buttons: the positive one labelled with the given text, the negative one
 * Cancel. Each button tells the listener and closes the dialog; the back key counts as Cancel.
 */
public class ConfirmDialog extends DialogFragment {

    private static final String TAG = "SPConfirmDialog";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TEXT = "textResId";

    private DialogActions.DialogActionListener listener;

    public static void show(Activity activity, FragmentManager fm, String message, int textResId,
                            DialogActions.DialogActionListener listener) {
        // A finishing activity gets no dialog, and its listener is never called.
        if (activity.isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_TEXT, textResId);
        dialog.setArguments(args);
        // The listener is kept only in this field and not in the arguments. After the system
        // re-creates the fragment it is null, and the null checks below then make every action
        // report nothing.
        dialog.listener = listener;
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(getArguments().getInt(KEY_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onNegativeClick();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A button press dismisses the dialog without cancelling it, so each action reaches the
        // listener exactly once, either through onClick or through this method.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onNegativeClick();
        }
    }
}
