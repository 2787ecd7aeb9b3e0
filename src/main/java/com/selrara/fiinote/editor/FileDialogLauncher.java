/*
 * Opens the app's FileDialog activity for a result once FileUtils.checkPermission succeeds,
 * passing only the options that are set. A null startPath falls back to the external storage root
 * when storage is available; otherwise no start path is sent.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.selrara.fiinote.file.FileDialog;
import com.selrara.fiinote.util.FileUtils;

final class FileDialogLauncher implements Runnable {
    final Activity activity;
    /**
     * needFile is always sent; excludeFolders, extension and objectName are sent only when
     * non-null.
     */
    final boolean needFile;
    final String excludeFolders;
    final String startPath;
    final String extension;
    final String objectName;
    final int requestCode;

    FileDialogLauncher(Activity activity, boolean needFile, String excludeFolders, String startPath, String extension, String objectName, int requestCode){
        this.activity = activity;
        this.needFile = needFile;
        this.excludeFolders = excludeFolders;
        this.startPath = startPath;
        this.extension = extension;
        this.objectName = objectName;
        this.requestCode = requestCode;
    }

    @Override
    public final void run(){
        // Without permission, nothing is launched here.
        if(FileUtils.checkPermission(activity)){
            Intent intent = new Intent(activity, FileDialog.class);
            intent.putExtra("NEED_FILE", needFile);
            if(excludeFolders != null)intent.putExtra("EXCLUDE_FOLDERS", excludeFolders);
            if(startPath != null)intent.putExtra("START_PATH", startPath);
            else if(FileUtils.isStorageAvailable())intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
            if(extension != null)intent.putExtra("EXTENSION", extension);
            if(objectName != null)intent.putExtra("OBJECT", objectName);
            // A failed launch is dropped with no message.
            try{
                activity.startActivityForResult(intent, requestCode);
            }catch (Exception e){}
        }
    }
}
