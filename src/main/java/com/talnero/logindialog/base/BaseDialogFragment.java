/*
 * Gives its subclasses' dialogs a translucent, title-less style, window animations from
 * getDialogAnimations and a key listener that forwards first back presses to handleOnKeyDown. It
 * also sizes the dialog to the full screen on tablets and, once the activity is created, styles
 * the window through WindowUtils. When no dialog exists, the fragment is switched to non-dialog
 * display. handleOnKeyDown returns false here, so the dialog's default back handling proceeds
 * unless a subclass overrides it.
 */
package com.talnero.logindialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.talnero.common.utils.ScreenUtils;
import com.talnero.resource.ResourceIds;
import com.talnero.logindialog.utils.WindowUtils;

public class BaseDialogFragment extends CoreDialogFragment {

    private static final String TAG = "BaseActionDialogFragment";

    protected Context mContext;

    /**
     * A repeat count of 0 stops a held back key from firing again. Both the down and up events
     * pass this check, and returning false lets the dialog's own handling run.
     */
    private DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return handleOnKeyDown(keyCode, event);
            }
            return false;
        }
    };

    /**
     * super.onActivityCreated may throw NullPointerException, so it is wrapped in try...catch.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        // With no dialog, setShowsDialog(false) keeps the fragment's view in its container instead
        // of attaching it to a dialog.
        if( getDialog() != null ) {
            Window window = getDialog().getWindow();
            WindowUtils.applyWindowStyle(window, 0);
        } else {
            setShowsDialog(false);
        }
        // Only NullPointerException is ignored; other exceptions from the super call propagate.
        try{
            super.onActivityCreated(savedInstanceState);
        }catch (NullPointerException ignore){}
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Subclasses can override this to change the style that updateWindowAnimations applies.
     */
    protected int getDialogAnimations() { return ResourceIds.AnimStyles.common_dialog_animstyle; }

    /**
     * Update window animations without method {@code show}.
     * @param dialog
     */
    private void updateWindowAnimations(Dialog dialog) {
        Window window = dialog.getWindow();
        if( window != null ) {
            window.setWindowAnimations(getDialogAnimations());
        }
    }

    /**
     * Only on tablets is the window set to the display's full pixel width and height from
     * getDefaultDisplay. Any exception, including one from a null window, is swallowed, and the
     * default size stays.
     */
    private void updateWindowAttributes(Dialog dialog) {
        try {
            if (dialog != null && ScreenUtils.TabletChecker.isTablet()) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                WindowManager wm = (WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                lp.width = dm.widthPixels;
                lp.height = dm.heightPixels;
                window.setAttributes(lp);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be called before onCreateDialog builds the dialog for the no-title translucent
        // theme to take effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Animations and the key listener are set only on a non-null dialog;
        // updateWindowAttributes does its own null check.
        Dialog dlg = super.onCreateDialog(savedInstanceState);

        if(dlg != null){
            updateWindowAnimations(dlg);
        }

        if (dlg != null) {
            dlg.setOnKeyListener(mKeyListener);
        }

        updateWindowAttributes(dlg);
        return dlg;
    }

    /**
     * Receives both down and up back events that have a repeat count of 0; returning true consumes
     * them.
     */
    protected boolean handleOnKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
