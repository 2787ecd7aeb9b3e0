/*
 * Opens the viewer's menu whenever the view it is attached to is tapped.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ViewerClickListener implements View.OnClickListener 
{
    final FiiNoteViewer viewer;
    ViewerClickListener(FiiNoteViewer fiiNoteViewer)
    {
        viewer = fiiNoteViewer;
    }
    
    @Override
    public final void onClick(View v)
    {
        viewer.showMenu();
    }
}
