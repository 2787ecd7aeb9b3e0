/*
 * Background task that writes a captured web page bitmap to a JPEG file and hands the file to the
 * hosting screen. execute compresses the bitmap and returns the file, or null on any failure.
 * onResult then shows an out-of-memory toast, or inserts the image along with the dialog's URL and
 * page title. Which insert call it uses depends on whether the context is FiiNote or
 * BrowserActivity.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class ScreenshotSaver implements Task
{

    final CachedBitmap bitmap;
    final ScreenshotTask owner;

    ScreenshotSaver(ScreenshotTask cancel, CachedBitmap bitmap)
    {
        owner = cancel;
        this.bitmap = bitmap;
    }

    private File saveTempJpeg()
    {
    	File file;
        OutputStream out = null;
        try
        {
        	// The same fixed name on external storage is used every time, so a new capture
        	// overwrites the previous file.
        	file = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
            out = new FileOutputStream(file);
            bitmap.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }catch(Throwable thr)
        {
        	// Any Throwable, including OutOfMemoryError, turns into a null result.
        	file = null;
        }finally
        {
            if(out != null)
            	try{out.close();}catch(IOException e){}    	
            // The bitmap is recycled on both success and failure, so it must not be drawn after
            // execute.
            bitmap.bitmap.recycle();
        }
        return file;
    }

	@Override
	public final Object execute()
    {
        return saveTempJpeg();
    }

    @Override
    public final void onResult(Object file)
    {
    	if(file == null)
    		Toast.makeText(owner.owner.owner.context, R.string.memory_exhausted, Toast.LENGTH_LONG).show();
    	else {

    		if(owner.owner.owner.context instanceof FiiNote)
    			((FiiNote)owner.owner.owner.context).sectionValues.insertFileWithOptions((File)file, -1, FileUtils.getExifRotation(((File)file).getAbsolutePath()), 44, owner.owner.owner.url, owner.owner.owner.pageTitle, false, false);
    		else if(owner.owner.owner.context instanceof BrowserActivity)
    			EditorIntentHandler.startFileTask(((Activity)owner.owner.owner.context), (File)file, -1, FileUtils.getExifRotation(((File)file).getAbsolutePath()), 62, owner.owner.owner.url, owner.owner.owner.pageTitle, false, false);

    	}
    }
}
