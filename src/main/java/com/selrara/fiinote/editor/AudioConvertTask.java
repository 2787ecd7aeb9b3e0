/*
 * Copies an audio file from sourcePath into destDir and, if the copy succeeds, opens a rename
 * dialog on the copy with a content URI for sharing; otherwise it shows a storage-unavailable
 * message. execute does the copy and hands the new absolute path, or null, to onResult.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.os.Parcelable;

import com.selrara.fiinote.dialog.FileRenameDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

final class AudioConvertTask implements Task {
    final EditorIntentHandler owner;
    final String sourcePath;
    final String destDir;

    AudioConvertTask(EditorIntentHandler owner, String sourcePath, String destDir){
        this.owner = owner;
        this.sourcePath = sourcePath;
        this.destDir = destDir;
    }

    private String copyToDestination(){
        String result = null;
        File source = new File(sourcePath);
        String name = source.getName();
        String extension = FileUtils.getExtension(name);
        // Cuts off whatever suffix FileUtils.getExtension returns, so FileUtils.uniqueFile gets
        // the base name and the suffix separately to build the target file.
        String baseName = name.substring(0, name.length() - extension.length());
        File destFile = FileUtils.uniqueFile(destDir, baseName, extension);
        // Any copy failure leaves result null, and onResult reports that as storage unavailable.
        try{
            FileUtils.copyFile(source, destFile, true);
            result = destFile.getAbsolutePath();
        }catch (Exception e){
        }
        return result;
    }

    @Override
    public final Object execute(){
        return copyToDestination();
    }

    @Override
    public final void onResult(Object result){
        String copiedPath = (String) result;
        if(copiedPath != null){
            File copied = new File(copiedPath);
            ArrayList<Parcelable> uris = new ArrayList<Parcelable>();
            // The dialog gets a one-item list holding a content URI for the copy and the fixed
            // MIME type audio/mp3.
            uris.add(FileUtils.getUriForFile(owner.noteBase, copied));
            new FileRenameDialog(owner.noteBase, R.string.file_saved_to, copied, "audio/mp3", copied.getName(), uris).show();
        }else owner.noteBase.showMessage(owner.noteBase.getString(R.string.storage_unavailable), 1);
    }
}
