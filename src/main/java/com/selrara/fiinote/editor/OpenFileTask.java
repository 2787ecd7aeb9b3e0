/*
 * Saves the content described by intent into file through FileUtils.saveFromIntent, then inserts
 * that file into the editor selection. onResult inserts only on a true result; false or null
 * leaves the editor unchanged.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class OpenFileTask implements Task {
    final EditorIntentHandler owner;
    final File file;
    final Intent intent;

    OpenFileTask(EditorIntentHandler owner, File file, Intent intent){
        this.owner = owner;
        this.file = file;
        this.intent = intent;
    }

    @Override
    public final Object execute(){
        return FileUtils.saveFromIntent(owner.noteBase, file, intent);
    }

    @Override
    public final void onResult(Object result){
        Boolean success = (Boolean) result;
        if(success != null && success.booleanValue()){
            owner.noteBase.editor.selectionHandler.insertFile(file, true, 0, -1, true, null);
        }
    }
}
