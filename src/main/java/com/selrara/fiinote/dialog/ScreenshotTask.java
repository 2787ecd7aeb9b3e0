/*
 * Runs after WebConfirmListener's delay. It draws the resized web view into a bitmap from
 * BitmapCache, closes the web dialog, and starts a progress dialog that saves the bitmap through
 * ScreenshotSaver.
 */
package com.selrara.fiinote.dialog;

import android.graphics.Canvas;
import android.widget.Toast;

import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.wallet.univer.R;

final class ScreenshotTask implements Runnable {

	final WebConfirmListener owner;
	
	ScreenshotTask(WebConfirmListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run() 
	{
		boolean canceled = false;
		owner.owner.webView.buildDrawingCache();

		CachedBitmap cb = null;
        try
        {
    		cb = BitmapCache.acquire(owner.owner.webView.getWidth(), owner.owner.webView.getHeight(), 1, 0x4000000);
        	if(cb == null)
        	{
        		Toast.makeText(owner.owner.context, R.string.memory_exhausted, Toast.LENGTH_LONG).show();
        		return;
        	}
        	else
        	{
        		Canvas cv = new Canvas(cb.bitmap);
        		// Draws at 1/scale of the view size to match the bitmap the cache returned. With a
        		// scale of 2, the page is drawn at half size.
        		float sc = 1f/cb.scale;
        		cv.scale(sc, sc);
        		owner.owner.webView.draw(cv);
        	}
        }
        catch(Throwable thr)
        {
        	// A failure while drawing recycles the bitmap and skips saving, so only the toast and
        	// the cancel below run.
        	canceled = true;
        	if(cb != null)
            	cb.bitmap.recycle();
            thr.printStackTrace();
        }
        if(canceled)
        {
            Toast.makeText(owner.owner.context, R.string.memory_exhausted, Toast.LENGTH_LONG).show();
            owner.owner.dialog.cancel();
        }
        else
        {
        	owner.owner.dialog.cancel();
        	
        	TaskProgressDialog<?> dg = new TaskProgressDialog(owner.owner.context, R.string.saving, -1, new ScreenshotSaver(this, cb));
            dg.show();
        }
	}
}
