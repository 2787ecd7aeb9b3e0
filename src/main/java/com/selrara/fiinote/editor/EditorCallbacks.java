/*
 * Connects the editor host callbacks to the current note document and the editor's modified flag.
 * autoSave saves through the editor only when checkLicense is true and needsSave(false) holds,
 * then refreshes the toolbar. checkAndUse saves through the document and refreshes ads after a
 * save that was needed. markDirty and setModified write the same flag that isModified reads.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.util.EditorHost;

public final class EditorCallbacks implements EditorHost
{
    final FiiNoteBase editor;
    EditorCallbacks(FiiNoteBase fiiNoteBase)
    {
        editor = fiiNoteBase;
    }
    
    @Override
    public void autoSave()
    {
        if (checkLicense(false) && AppSettings.currentNote.needsSave(false))
            editor.saveNote();
        if (editor.ui.toolbar != null)
        {
            editor.ui.toolbar.update();
        }
    }

    @Override
    public boolean checkLicense(boolean showWarn)
    {
        NoteDocument doc=AppSettings.currentNote;
        // Returns false when no note is open; otherwise returns the document's needsSave result.
        return doc!=null&&doc.needsSave(showWarn);
    }

    @Override
    public boolean checkAndUse(boolean showWarn, boolean optional)
    {
        // Returns true when no note is open.
        boolean ok=true;
        NoteDocument doc=AppSettings.currentNote;
        if (doc!=null)
        {
            // Read before saveNote runs, so it reflects whether a save was needed before this
            // call.
            boolean checkLic=doc.needsSave(false);
            ok=doc.saveNote(editor, showWarn, optional, true);
            if (checkLic&&ok&&AdHelper.instance!=null)
            {
                AdHelper.refresh();
            }
        }
        return ok;
    }

    /** Marks the note as changed. */
    public final void markDirty()
    {
        setModified(true);
    }

    @Override
    public void setModified(boolean modified)
    {
        editor.modified=modified;
    }

    @Override
    public boolean isModified()
    {
        return editor.modified;
    }
}
