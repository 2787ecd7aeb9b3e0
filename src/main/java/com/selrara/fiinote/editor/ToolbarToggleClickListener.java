/*
 * Lets textHelper try to select a span for the stored view. If it succeeds, the toolbar drawer is
 * refreshed; otherwise the popup is shown at index 0.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.text.CheckBoxSpan;

final class ToolbarToggleClickListener implements View.OnClickListener {
    final FiiNote note;
    final CheckBoxSpan textHelper;
    final View view;

    ToolbarToggleClickListener(FiiNote note, CheckBoxSpan textHelper, View view){
        this.note = note;
        this.textHelper = textHelper;
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView){
        // This uses the view given at construction, not clickedView.
        if(textHelper.selectSpan(view)){
            note.editor.toolbarDrawer.refresh();
            return;
        }
        note.popupController.showAt(0);
    }
}
