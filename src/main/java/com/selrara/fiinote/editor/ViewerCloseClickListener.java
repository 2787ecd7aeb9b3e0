/*
 * Tapping the view calls finish on the note viewer activity, which closes the viewer.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ViewerCloseClickListener implements View.OnClickListener
{
    final FiiNoteViewer viewer;
    ViewerCloseClickListener(FiiNoteViewer fiiNoteViewer)
    {
        viewer = fiiNoteViewer;
    }
    
    @Override
    public final void onClick(View v)
    {
        viewer.finish();
    }
}
