/*
 * Converts a PDF to pages either with the in-app PdfExportDialog or with an external converter
 * app. The in-app dialog runs on API 21 and later unless settings enable the external converter
 * and storage permission is granted. Every other case goes to the external app, whose output
 * folder is prepared here.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.PdfExportDialog;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class PdfConvertLauncher implements Runnable {
    final Activity activity;
    final String pdfPath;

    PdfConvertLauncher(Activity activity, String pdfPath){
        this.activity = activity;
        this.pdfPath = pdfPath;
    }

    @Override
    public final void run(){
        if(Build.VERSION.SDK_INT >= 21
                && (!AppSettings.get(activity).useExternalPdfConverter
                || !FileUtils.checkPermission((Context) activity
        ))){
            new PdfExportDialog(activity, pdfPath).show();
        }else{
            Intent intent = new Intent("com.selrara.action.PDF2JPGS");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("PDF_PATH", pdfPath);
            String str = StoragePaths.getTempFile() + "/pdf/";
            File file = new File(str);
            // The temp pdf folder is emptied and recreated, so pages from an earlier run do not
            // mix with new ones.
            FileUtils.deleteRecursively(file);
            file.mkdirs();
            FileUtils.prepareDirectory(StoragePaths.getTempFile());
            intent.putExtra("PDF2JPGS_PATH", str);
            try{
                activity.startActivityForResult(intent, 3);
                // For a ShareIn caller, keepOpen becomes false after a launch and true after a
                // failure, when the install offer is shown.
                if(activity instanceof ShareIn)((ShareIn) activity).keepOpen = false;
            }catch (Exception e){
                if(activity instanceof ShareIn)((ShareIn) activity).keepOpen = true;
                DialogUtils.showConfirmActionDialog((Context) activity, "FiiPDF", "com.selrara.fiipdf");
            }
        }
    }
}
