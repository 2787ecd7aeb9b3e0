/*
 * Shows a modal progress dialog whose message is the fragment's tag. Neither a touch outside nor
 * the back key closes it. A released back key is reported to the hosting activity, if that
 * activity implements WaitingDialogListener.
 */
package com.torrora.android.sdk.wallet;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 等待对话框: a progress dialog that the back key does not close; it tells the activity instead.
 */
public class WaitingDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    public interface WaitingDialogListener {
        void onWaitingDialogBack();
    }

    public static WaitingDialog newInstance() {
        WaitingDialog dialog = new WaitingDialog();
        // Not cancelable, so the back key cannot dismiss the dialog; onKey decides what back does
        // instead.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // The tag passed when the fragment is shown becomes the message text.
        dialog.setMessage(getTag());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of back is handled, so one press calls onWaitingDialogBack once. The
        // key-down returns false, but the dialog still stays open because it is not cancelable.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (getActivity() instanceof WaitingDialogListener)
                ((WaitingDialogListener) getActivity()).onWaitingDialogBack();
            return true;
        }
        return false;
    }
}
