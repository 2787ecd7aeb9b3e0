/*
 * Records each multi-choice toggle in the boolean array it was given. The array is held by
 * reference, so its creator reads the updated states.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class MultiChoiceListener implements android.content.DialogInterface.OnMultiChoiceClickListener
{

    final FilterClickListener owner;
    final boolean checked[];

    MultiChoiceListener(FilterClickListener dialog, boolean checked[])
    {
        owner = dialog;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        checked[which] = isChecked;
    }
}
