package com.talnero.paysdk.base.dialog;

/**
 * The buttons of the pay SDK's dialogs.
 */
public class DialogActions {

    public interface DialogActionListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
