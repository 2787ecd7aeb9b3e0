/*
 * Flips the selected state of the save-default view. ZoomInputDialog attaches one instance to both
 * the check view and its label.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

final class SaveDefaultToggleListener implements android.view.View.OnClickListener
{

    final ZoomInputDialog owner;

    SaveDefaultToggleListener(ZoomInputDialog dialog)
    {
        owner = dialog;
    }

    @Override
    public final void onClick(View v)
    {
    	owner.saveDefault.setSelected(!owner.saveDefault.isSelected());
    }
    
}
