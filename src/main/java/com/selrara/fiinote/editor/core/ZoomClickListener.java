/*
 * Switches the activity's edit mode: from mode 6 it goes to mode 3, and from any other mode it
 * goes to mode 6.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class ZoomClickListener implements View.OnClickListener
{
    final PageBar pageBar;
    
    ZoomClickListener(PageBar pageView)
    {
        this.pageBar = pageView;
    }
    
    @Override
    public final void onClick(View v)
    {
        if (this.pageBar.activity.editMode == 6)
            this.pageBar.activity.setMode(3,true);
        else
            this.pageBar.activity.setMode(6,false);
    }
}
