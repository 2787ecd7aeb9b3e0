/*
 * Draws a preview of the previous note entry while the panel is scrolled before its edge. The
 * preview slides in from the left with a fading shade, a page-edge strip and the status bar. A
 * page load is requested when the previous entry's file changes. AppSettings.drawingEntry is set
 * only for the length of a draw.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.storage.loader.PageLoadDispatcher;
import com.selrara.fiinote.util.FileUtils;

public class PrevPagePreview extends View {

	private final FiiNote note;

	public PrevPagePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		note = (FiiNote) context;
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int panelState = note.dataCache.getPanelState();
		// Nothing is drawn when the panel state is positive, or when it is -1 while the scroller
		// is still moving.
		boolean closed = panelState > 0 || (panelState == -1 && !note.dataCache.scroller.isFinished());
		if (closed)
			return;
		int scrollDiff = note.dataCache.getScrollX() - note.dataCache.getPanelEdge();
		
		// drawingEntry is valid only during this draw, because the finally block clears it.
		if( scrollDiff < 0 && NoteStorage.getNotesStore() != null && (AppSettings.drawingEntry = AppSettings.previousEntry) != null ) {
			boolean change = !AppSettings.drawingEntry.fileName.equals(AppSettings.get((Context) null).privateFileName);

			// A load starts only for an entry other than the private file that is not already
			// loaded; remembering loadedFileName stops repeated loads on later frames.
			if( change && (AppSettings.loadedFileName == null || !AppSettings.loadedFileName.equals(AppSettings.drawingEntry.fileName)) ) {
				AppSettings.loadedFileName = AppSettings.drawingEntry.fileName;
				AppSettings.preloadedPage = null;
				note.editor.layerCache.setState(0);
				PageLoadDispatcher.loadPage(note.viewWidth, AppSettings.drawingEntry);
			}
			
			try {
				// The preview slides from -width at scrollDiff 0 to 0 at half the width, then
				// stays there. With width 400, scrollDiff -100 gives offset -200.
				final int offset = (scrollDiff >= -this.getWidth() / 2) ? -this.getWidth() - scrollDiff * 2 : 0;
				
				canvas.save();
				canvas.translate(offset, 0);
				
				if( scrollDiff > -this.getWidth() / 2 ) {
					// The shade grows to just under a quarter at half the width: scrollDiff -100
					// with width 400 gives 0.125, so alpha 32.
					float alpha = -scrollDiff * 2 / 4.0f / this.getWidth();
					ThemePaints.fillPaint.setColor(FileUtils.withAlpha((int) (alpha * 255 + 0.5f), 0xFF000000));
					canvas.drawRect(this.getWidth(), 0, this.getWidth() - offset, this.getHeight(), ThemePaints.fillPaint);
				}
								
				Drawable dRec = note.getResources().getDrawable(R.drawable.page_edge);
				// The page-edge strip is 15 dp wide and starts at the preview's right edge.
				dRec.setBounds(this.getWidth(), 0, this.getWidth() + (int)(15 * AppSettings.density), this.getHeight());
				dRec.draw(canvas);				
				ScrollFrameLayout.drawStatusBar(note, canvas, this.getWidth(), this.getHeight());
				canvas.restore();
			}
			finally {
				AppSettings.drawingEntry = null;
			}
		}
	}
}
