/*
 * Dialog fragment base that gives its dialog a shared window animation and swallows the
 * IllegalStateException that show can throw, for example after the host's state was saved.
 */
package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.jaltaro.assistanttouch.AppResources;
import com.talnero.common.assertions.Logger;

public class BaseDialogFragment2 extends DialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no dialog created, the fragment switches to non-dialog mode before calling super,
        // so the base class skips dialog setup instead of working on a null dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(AppResources.StyleRes.common_dialog_animstyle);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Logger.debug("BaseDialogFragment", "show dialog exception " + e);
        }
    }
}
