/*
 * Handles picks from the More list of the selection popup and decides whether closing that list
 * brings the popup back.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.dialog.TextInputDialog;

final class SelectionMenuCallback implements MenuItemListener
{
    final SelectionPopup owner;
    
    SelectionMenuCallback(SelectionPopup owner)
    {
        this.owner = owner;
        this.self = false;
    }
    
    @Override
    public final void onDismiss() 
    {
        // self stays false only for delete or an unknown index; dismissing the list then re-shows
        // the compact popup, and show returns at once if no line is selected.
        if(!self)
        {
            owner.show(false);
        }
    }

    @Override
    public final boolean onItemSelected(int idx) 
    {
        if(idx == 0)
        {
            owner.show(false);
            
            TextInputDialog dlg = new TextInputDialog(owner.note, false, LineSelector.getLine(owner.note.editor.lineSelector.selectedLine, false), owner.note.editor.lineSelector.selectedLine, true);
            dlg.show();
            self = true;
        }
        else if(idx == 1)
        {
            owner.note.dataCache.showColorPicker(1, ThemePaints.defaultColor, 255);
            self = true;
        }
        else if(idx == 2)
        {
            owner.note.editor.lineSelector.insertAtTop();
            owner.show(false);
            self = true;
        }
        else if(idx == 3)
        {
            owner.note.editor.lineSelector.appendSelection();
            owner.show(false);
            self = true;
        }
        else if(idx == 4)
        {
            owner.note.editor.lineSelector.deleteSelection();
        }
        return true;
    }
    
    /**
     * Never cleared, but SelectionMoreClickListener creates a new callback for each list, so the
     * flag starts false for every list.
     */
    private boolean self;
}
