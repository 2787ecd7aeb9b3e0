/*
 * Installs a font by copying sourceFile into the fonts directory with a .ttf suffix, then applies
 * it to the note and reopens the editor settings panel. execute stores the copy in fontFile and
 * onResult reads it, so onResult depends on execute having finished first.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.leftmenu.LeftMenuPanel4;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class FontInstallTask implements Task {
    final EditorIntentHandler owner;
    final File sourceFile;
    /**
     * Null when the copy failed; execute then returns false and onResult does nothing.
     */
    File fontFile;

    FontInstallTask(EditorIntentHandler owner, File sourceFile){
        this.owner = owner;
        this.sourceFile = sourceFile;
    }

    @Override
    public final Object execute(){
        fontFile = FileUtils.copyToDir(sourceFile, StoragePaths.getFontsDir(), ".ttf", false);
        return fontFile != null;
    }

    @Override
    public final void onResult(Object result){
        Boolean success = (Boolean) result;
        if(success != null && success.booleanValue()){
            NoteDocument.applyTypeface((FiiNoteBase) owner.noteBase, fontFile.getName(), false);
            ((FiiNote) owner.noteBase).dataCache.showPanel(R.layout.editor_settings_panel, false, true, LeftMenuPanel3.firstHandler);
            new LeftMenuPanel4((FiiNote) owner.noteBase);
        }
    }
}
