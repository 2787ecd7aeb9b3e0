/*
 * Flips the page bar's visible flag and the button's selected state together, then redraws the
 * editor so the next draw reads the new flag.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class VisibilityClickListener implements View.OnClickListener
{
    final PageBar pageBar;
    
    VisibilityClickListener(PageBar pageView)
    {
        this.pageBar = pageView;
    }
    
    @Override
    public final void onClick(View v)
    {
        if (!pageBar.visible)
        {
            pageBar.visibilityButton.setSelected(true);
            pageBar.visible = true;
        }
        else
        {
            pageBar.visibilityButton.setSelected(false);
            pageBar.visible = false;
        }
        pageBar.editor.invalidate();
    }
}
