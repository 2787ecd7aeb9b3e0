package com.selrara.fiinote.editor;

import android.view.View;

final class SaveClickListener implements View.OnClickListener
{
    final FiiNoteBase editor;
    SaveClickListener(FiiNoteBase fiiNoteBase)
    {
        editor = fiiNoteBase;
    }
    
    @Override
    public final void onClick(View v)
    {
        editor.toolMenu.hide();
        editor.ui.toolPanel.show();
    }
}
