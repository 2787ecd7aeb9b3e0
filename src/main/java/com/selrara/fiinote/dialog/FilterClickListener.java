/*
 * Opens the filter choice dialog over AppSettings.filterItems, with the initial checks built from
 * the owner's sizeIndex. The same selected array goes to the item listener and to the OK listener,
 * so toggles made while the dialog is open are what OK reads. Cancel gets its own listener.
 */
package com.selrara.fiinote.dialog;

import com.wallet.univer.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class FilterClickListener implements View.OnClickListener {
    final ViewOptionsDialog owner;
    final Context context;
    final TextView label;
    
    FilterClickListener(ViewOptionsDialog viewOptionsDialog, Context ctx, TextView tv) {
        owner = viewOptionsDialog;
        context = ctx;
        label = tv;
    }
    
    @Override
    public final void onClick(View v) {
        boolean[] selected = FileUtils.toBooleanArray(owner.sizeIndex);
        FileUtils.newDialogBuilder(context)
            .setTitle(R.string.filter_title)
            .setMultiChoiceItems(AppSettings.filterItems, selected, new MultiChoiceListener(this, selected))
            .setPositiveButton(android.R.string.ok, new CheckboxChoiceClickListener(this, selected))
            .setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
            .setCancelable(true).create().show();
    }
}
