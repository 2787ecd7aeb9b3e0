/*
 * Opens file in another app through a system chooser, using a VIEW intent that grants read access
 * to a content URI. The path goes through EditorIntentHandler.toShareablePath and FileUtils.toFile
 * before the URI is built.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.net.URLConnection;

final class OpenFileChooserRunnable implements Runnable {
    final File file;
    final Context context;

    OpenFileChooserRunnable(File file, Context context){
        this.file = file;
        this.context = context;
    }

    @Override
    public final void run(){
        try{
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.putExtra("FiiNote", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is guessed from the original name, so photo.png gives image/png. When
            // no type is known, the intent carries only the data URI.
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            File target = FileUtils.toFile(EditorIntentHandler.toShareablePath(file.getAbsolutePath()));
            if(mimeType != null){
                intent.setDataAndType(FileUtils.getUriForFile(context, target), mimeType);
            }else{
                intent.setData(FileUtils.getUriForFile(context, target));
            }
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
            // The toast appears right after the chooser starts. Any failure shows the no-browser
            // toast instead.
            Toast.makeText(context, context.getString(R.string.restart_label) + "...", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(context, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }
}
