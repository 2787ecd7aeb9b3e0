/*
 * Click handler that flips the checked state of one CheckedTextView on every click, for a check
 * box shown inside ViewOptionsDialog.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.CheckedTextView;

final class CheckToggleListener2 implements android.view.View.OnClickListener
{

    final ViewOptionsDialog owner;
    final CheckedTextView view;

    CheckToggleListener2(ViewOptionsDialog viewOptionsDialog, CheckedTextView warnCheckBox2)
    {
        owner = viewOptionsDialog;
        view = warnCheckBox2;
    }

    @Override
    public final void onClick(View v)
    {
    	view.setChecked(!view.isChecked());
    }
}
