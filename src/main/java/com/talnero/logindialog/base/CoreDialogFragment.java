package com.talnero.logindialog.base;

import android.app.DialogFragment;

/**
 * Root of the SDK's dialogs: the framework DialogFragment, shown on an Activity's FragmentManager.
 */
public class CoreDialogFragment extends DialogFragment {
}
