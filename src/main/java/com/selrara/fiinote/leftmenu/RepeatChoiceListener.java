/*
 * Keeps select in step with the list and, on each new check, clears rows of other kinds in both
 * the array and the view.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

/**
 * Weekdays (rows 0 to 6), every month (7) and every year (8) exclude each other: checking one
 * kind unchecks the others.
 */
final class RepeatChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final MultiChoiceDialogListener dialog;
    final boolean[] select;

    RepeatChoiceListener(MultiChoiceDialogListener multiChoiceDialogListener, boolean[] zArr) {
        this.dialog = multiChoiceDialogListener;
        this.select = zArr;
    }

    @Override
    public final void onClick(DialogInterface d, int which, boolean isChecked) {
        select[which] = isChecked;
        // Unchecking cannot create a conflict, so it needs no cleanup.
        if (!isChecked) {
            return;
        }
        ListView list = ((AlertDialog)d).getListView();
        for (int i = 0; i < 9; i++) {
            // Example: checking row 2 clears 7 and 8 but keeps other weekdays; checking 7 clears 0
            // to 6 and 8.
            boolean other = which < 7 ? i >= 7 : i != which;
            if (other && select[i]) {
                select[i] = false;
                list.setItemChecked(i, false);
            }
        }
    }
}
