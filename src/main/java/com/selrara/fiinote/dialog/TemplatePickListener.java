/*
 * Item click in the template picker. It puts the chosen template's text into the name field and
 * closes the list. which indexes templates, which keeps the order of the shown titles.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class TemplatePickListener implements DialogInterface.OnClickListener {
    final TemplatePickerListener picker;
    
    TemplatePickListener(TemplatePickerListener templatePickerListener) {
        picker = templatePickerListener;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        picker.nameEdit.setText(picker.templates[which].text);
        dialog.dismiss();
    }
}
