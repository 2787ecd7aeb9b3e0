package com.selrara.fiinote.editor;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
    final FiiNoteViewer viewer;
    CloseClickListener(FiiNoteViewer fiiNoteViewer)
    {
        viewer = fiiNoteViewer;
    }
    
    @Override
    public final void onClick(View v)
    {
        viewer.finish();
    }
}
