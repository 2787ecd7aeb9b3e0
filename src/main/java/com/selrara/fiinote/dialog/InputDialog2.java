/*
 * Builds a text-entry AlertDialog with an optional label, an input field sized by a line count,
 * and a custom title showing the hint text. The shorter constructors funnel into the last one with
 * defaults. The supplied InputCallbacks sees the inflated view before the dialog is created. It
 * then receives each button press through small listener classes that hide the keyboard first.
 * show() styles the buttons once they exist.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.R;

import com.selrara.fiinote.layout.ViewInflater;

public final class InputDialog2 {
    protected AlertDialog dialog;
    
    public InputDialog2(Context context, String hint, int titleResId, int lines,
            String neutral, String ok, InputCallbacks listener) {
        // The byte argument only selects the private overload below.
        this(context, hint, titleResId, lines, neutral, ok, listener, (byte) 0);
    }

    private InputDialog2(Context context, String hint, int titleResId, int lines,
            String neutral, String ok, InputCallbacks listener, byte defaults) {
        // Defaults: system Cancel label, not cancelable, soft input mode applied.
        this(context, hint, titleResId, lines, neutral, ok, null, false, listener, true);
    }

    public InputDialog2(Context context, String hint, int titleResId, int lines,
            String neutral, String ok, String cancel, boolean isOk, InputCallbacks listener,
            boolean isSecure) {
        // A title id of 0 means no label.
        this(context, hint, titleResId == 0 ? null : context.getString(titleResId), lines, neutral, ok, cancel, isOk, listener, isSecure);
    }
    
    public InputDialog2(Context context, String hint, CharSequence titleText, int lines,
            String neutral, String ok, String cancel, boolean isOk, InputCallbacks listener,
            boolean isSecure) {
        View dialogView = ViewInflater.inflate4(context, R.layout.input_dialog);
        // A null title hides the label instead of leaving it blank.
        if (titleText == null) {
            ((TextView) dialogView.findViewById(R.id.tag_transition_group)).setVisibility(View.GONE);
        } else {
            ((TextView) dialogView.findViewById(R.id.tag_transition_group)).setText(titleText);
        }
        EditText inputField = (EditText) dialogView.findViewById(R.id.input_field);
        inputField.setLines(lines);
        // A single-line field is centered vertically and kept to one line.
        if (lines == 1) {
            inputField.setGravity(Gravity.CENTER_VERTICAL);
            inputField.setSingleLine();
        }
        // The hint parameter becomes the custom title text, and the title's button is hidden.
        View titleView = ViewInflater.inflate4(context, R.layout.dialog_title);
        ((TextView) titleView.findViewById(R.id.title_text)).setText(hint);
        ((Button) titleView.findViewById(R.id.title_button)).setVisibility(View.GONE);
        // Called before the builder, so the callbacks can look up and prefill fields in
        // dialogView.
        listener.onViewCreated(dialogView, titleView);
        // isOk only controls whether the back key can cancel. A null cancel label falls back to
        // the system Cancel string.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(isOk)
                .setCustomTitle(titleView)
                .setNegativeButton(cancel == null ? context.getString(android.R.string.cancel) : cancel, new InputCancelClickListener(this, inputField))
                .setPositiveButton(ok, new InputConfirmListener(this, inputField, listener, dialogView))
                .setOnCancelListener(new InputCancelListener(this, listener, dialogView));
        // The neutral button exists only when a label is given.
        if (neutral != null) {
            builder.setNeutralButton(neutral, new InputNeutralListener(this, inputField, listener, dialogView));
        }
        dialog = builder.create();
        if (isSecure) {
            dialog.getWindow().setSoftInputMode(5);
        }
    }

    public final void show() {
        // setOnShowListener needs API level 8; there the buttons are styled once the dialog is
        // shown. On older levels they are styled right after show() returns.
        if (Build.VERSION.SDK_INT >= 8) {
            dialog.setOnShowListener(new InputShowListener(this));
        }
        dialog.show();
        if (Build.VERSION.SDK_INT < 8) {
            DialogUtils.styleDialogButtons(dialog);
        }
    }
}
