/*
 * Tapping the view closes the top menu and then opens the tool panel held by the editor's UI.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ToolPanelClickListener implements View.OnClickListener
{
    final FiiNoteBase editor;
    ToolPanelClickListener(FiiNoteBase fiiNoteBase)
    {
        editor = fiiNoteBase;
    }
    
    @Override
    public final void onClick(View v)
    {
        editor.topMenu.hide();
        editor.ui.toolPanel.show();
    }
}
