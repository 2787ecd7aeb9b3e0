/*
 * Paints the backdrop behind a sliding page panel in the browser and calendar screens. onDraw
 * first checks whether the host is ready to draw, then fills the view with dark grey. For
 * BrowserActivity it draws the background view, tile pattern, hints, close icon, toolbar labels
 * and a folder or note label strip, then dims them by how far the panel has slid. For
 * CalendarActivity it draws a neighbouring page preview once the panel is dragged past 10 scaled
 * units. Layout values are read from static AppSettings and ThemePaints fields.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.NoteSwipeHandler;
import com.selrara.fiinote.editor.core.SelectionToolbar;
import com.selrara.fiinote.editor.core.TileRenderer;
import com.selrara.fiinote.editor.core.calc.CalcBlockEditor;
import com.selrara.fiinote.editor.topmenu.ScrollButtons;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

public class TiledBgFrameLayout extends FrameLayout {

	private final Context context;
	/**
	 * Reused on every draw; getClipBounds fills it in place.
	 */
	private Rect clipBounds = new Rect();
	/**
	 * Refilled from ThemePaints.smallTextPaint on each draw, to centre the strip text vertically.
	 */
	private Paint.FontMetrics fc = new Paint.FontMetrics();
	
	public TiledBgFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FrameLayout skips onDraw by default; this turns it on so the backdrop gets painted.
		this.setWillNotDraw(false);
		this.setDrawingCacheEnabled(false);
		this.context = context;
	}

	@Override
	public boolean isOpaque() {
		return true;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// An empty clip area means nothing would show, so drawing stops.
		if(!canvas.getClipBounds(clipBounds)) return;
		
		boolean ready = true;
		// ready starts true, so any host other than the three checked here always gets the dark
		// fill.
		if(context instanceof FiiNoteBase) {
			
			ready = ((FiiNoteBase)context).isReady();
			
		} else if(context instanceof CalendarActivity) {
			
			CalendarActivity activity = (CalendarActivity)context;
			// skip drawing while the page view rests in place
			if(activity.pageView != null && activity.controller != null && activity.pageView.getVisibility() == View.VISIBLE && activity.pageView.getScrollX() == activity.pageView.getPanelEdge() && activity.pageView.scroller.isFinished())
				ready = false;
			
		} else if(context instanceof BrowserActivity) {
			
			BrowserActivity activity = (BrowserActivity)context;
			// skip drawing while the page view rests in place
			if(activity.scrollLayout != null && activity.bgView != null && activity.scrollLayout.getVisibility() == View.VISIBLE && activity.scrollLayout.getScrollX() == activity.scrollLayout.getPanelEdge() && activity.scrollLayout.scroller.isFinished())
				ready = false;
		}
	
		if(!ready) return;
		
		canvas.drawColor(0xFF181818);
		
		if(context instanceof BrowserActivity) {
			
			if(AppSettings.getInstance((Context) null) == null) return;
			
			// A panel state above 0, or -1 while the scroller is still moving, means no backdrop
			// is drawn.
			int dir = ((BrowserActivity)context).scrollLayout.getPanelState();
			if(dir > 0 || (dir == -1 && !((BrowserActivity)context).scrollLayout.scroller.isFinished())) return;
			// sx is how far the scroll sits past the panel edge; only a positive offset goes on to
			// draw.
			int sx = ((BrowserActivity)context).scrollLayout.getScrollX() - ((BrowserActivity)context).scrollLayout.getPanelEdge();
			if(sx <= 0) return;
			
			((BrowserActivity)context).bgView.onDraw(canvas);
			
			String folder = ((BrowserActivity)context).folderPath;
			
			// currentNote is looked up lazily. It first searches the default folder in the store
			// for this path, then searches by the current folder's name. Failing both, it creates
			// a new NoteEntry under "##notes/", using "##all" for user folders.
			if(((BrowserActivity)context).currentNote == null) {
				
				((BrowserActivity)context).currentNote = NoteStorage.findNote(AppSettings.getInstance((Context) null).defaultFolder, NoteStorage.storeForPath(folder));
			
				if(((BrowserActivity)context).currentNote == null) {
					String name = AppSettings.getInstance((Context) null).getCurrentFolder();
					((BrowserActivity)context).currentNote = NoteStorage.getNotesStore().findByName(name);
					
					if(((BrowserActivity)context).currentNote == null) {
						if(NoteStorage.isUserFolder(name))
							name = "##all";
						((BrowserActivity)context).currentNote = new NoteEntry("##notes/" + name, NoteEntry.randomKey(), null);
					}
				}
				
			
				((BrowserActivity)context).currentNote = ((BrowserActivity)context).currentNote;
			}
		
			// When the note does not match the browsed folder, the note's own folder drives the
			// pattern, colour and label below.
			if(!NoteStorage.matchesTag(((BrowserActivity)context).currentNote, folder))
				folder = ((BrowserActivity)context).currentNote.folder;
			
			boolean pattern = false;
			// Trash folders get no tile pattern or separator icons, and pattern tells drawHint
			// which case applies.
			if(!NoteStorage.isTrashFolder(folder)) {
				pattern = true;
				TileRenderer.draw(canvas, getWidth(), getHeight(), ThemePaints.defaultColor != Color.BLACK);
				SelectionToolbar.drawSeparatorIcons(context, canvas, 0, 0, getWidth(), getHeight(), ThemePaints.defaultColor);
			}
			
			NoteSwipeHandler.drawHint(context, canvas, 0, 0, getHeight(), ThemePaints.defaultColor, pattern);
			
			// h is the strip height, 47 scaled units; the close icon and all strip text are
			// centred vertically in it.
			float h = 47 * AppSettings.scale;
			
			Drawable drawable = context.getResources().getDrawable(ThemePaints.defaultColor == Color.BLACK ? R.drawable.close_new_dark : R.drawable.close_new_light);
			// The close icon is centred half of 45 scaled units in from the right edge; at scale 2
			// that is 45 pixels.
			int x = (int)(getWidth() - 45 * AppSettings.scale / 2f);
			int y = (int)(h / 2f);
			drawable.setBounds(x - drawable.getIntrinsicWidth() / 2, y - drawable.getIntrinsicHeight() / 2, x + drawable.getIntrinsicWidth() / 2, y + drawable.getIntrinsicHeight() / 2);
			drawable.draw(canvas);
			
			// Toolbar labels appear in landscape, or when the content width exceeds two 294-unit
			// panels; at scale 2 that means contentWidth above 1176.
			boolean toolbarMode = ((BrowserActivity)context).isLandscape || AppSettings.contentWidth > AppSettings.scale * 294f * 2f;
			
			// Creates the shared ScrollButtons paint if it does not exist yet, and sizes its text.
			if(ScrollButtons.textPaint == null) {
				ScrollButtons.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				ScrollButtons.textPaint.setTextAlign(Paint.Align.CENTER);
				ScrollButtons.updateTextSize(context);
			}
			
			// This baseline centres the text in h; ascent is negative, so subtracting it moves the
			// baseline down.
			float textY = (h - ScrollButtons.fontMetrics.descent-ScrollButtons.fontMetrics.ascent) / 2f;
			
		    if(toolbarMode) {
				
				ScrollButtons.textPaint.setColor(ThemePaints.defaultColor);
				
				// The three labels share the rightmost 294 units, each centred in an 83-unit slot.
				// At scale 1 and width 1000 the centres are 747.5, 830.5 and 913.5.
				float sx0 = getWidth() - 294*AppSettings.scale;
				
				float wbtn = 83*AppSettings.scale;
				
				canvas.drawText(context.getString(R.string.buttonAppearance), sx0 + wbtn / 2f, textY, ScrollButtons.textPaint);
				
				canvas.drawText(context.getString(R.string.buttonLayout), sx0 + wbtn + wbtn / 2f, textY, ScrollButtons.textPaint);
				
				canvas.drawText(context.getString(R.string.buttonTools), sx0 + wbtn + wbtn + wbtn / 2f, textY, ScrollButtons.textPaint);
				
			}
		    
		    float margin = AppSettings.scale*14;
		    
		    // Room kept free at the right: 60 units, plus 249 more when the toolbar labels show.
		    float trailingWidth = AppSettings.scale*(60+(toolbarMode ? 249 : 0));
		    
		    // The clip below ends at margin + ex, which is width minus trailingWidth. At scale 1,
		    // width 1000 with toolbar labels, ex is 677 and the clip ends at 691.
		    float ex = getWidth() - margin - trailingWidth;
		    
		    canvas.save();
		    
		    canvas.clipRect(0, 0, margin + ex, h);
		    
		    float x0; 
		    float x1;
		    
		    float w = AppSettings.scale*12;
		    
		    ThemePaints.smallTextPaint.getFontMetrics(fc);
		    
		    String text;
		    
		    // A note with layout above 0 is labelled by its layout: layout 1 gets the singular
		    // pages label, any other value gets the calc type name. A nonzero calcResult is
		    // appended in parentheses.
		    if(((BrowserActivity)context).currentNote != null && ((BrowserActivity)context).currentNote.layout > 0) {
		    	
		    	if(((BrowserActivity)context).currentNote.layout == 1) {
		    	
		    		text = context.getString(R.string.pagesLabelSingular);
		    		
		    	} else {
		    		
		    		text = FiiNote.getCalcTypeName(context, ((BrowserActivity)context).currentNote.layout);
		    		
		    	}
		    	
		    	if(context instanceof FiiNote && ((FiiNote)context).calcResult != 0d) {
		    		
		    		text+="("+CalcBlockEditor.getNumberFormat().format(((FiiNote)context).calcResult)+")";
		    		
		    	}
		    	
		    	x1 = ThemePaints.smallTextPaint.measureText(text);
		        
		    } else {
		     
		    	// Otherwise the folder label is used, with a note count added for user folders
		    	// whose name does not start with "$$".
		    	String name = NoteStorage.stripFolder(folder);
		    	
		    	if(!name.startsWith("$$") && NoteStorage.isUserFolder(name))
		    		text = NoteStorage.folderLabel(getContext(), folder)+"("+NoteStorage.storeForPath(folder).getNoteCount(folder)+")";
		    	else
		    		text = NoteStorage.folderLabel(getContext(), folder);
		    
		    	x1 = ThemePaints.smallTextPaint.measureText(text);
		   
		    	// fall back to shorter labels when the text takes more than half the room
		    	if(x1 > (ex - margin - AppSettings.scale*11) / 2) {
			    	
			    	  // The first fallback swaps in the display name, still with the count for
			    	  // user folders.
			    	  if(!name.startsWith("$$") && NoteStorage.isUserFolder(name))
			    		  text = NoteStorage.displayName(getContext(), name)+"("+NoteStorage.storeForPath(folder).getNoteCount(folder)+")";
			    	  else
			    		  text = NoteStorage.displayName(getContext(), name);
			    	    
			    	  x1 = ThemePaints.smallTextPaint.measureText(text);
			    	  
			    	  if(x1 > (ex - margin - AppSettings.scale*11) / 2) {
			    	  
			    		  text = NoteStorage.displayName(getContext(), name);
			    	  
				    	  // Names over 8 characters keep their first 6 characters and their last
				    	  // one around "...", so "Shoppinglist" becomes "Shoppi...t".
				    	  if(text.length() > 8)
				    		  text = text.substring(0, 6)+"..."+text.substring(text.length()-1);
				    	  
				    	  x1 = ThemePaints.smallTextPaint.measureText(text);
			    	  }
		    	}
		    }
		     
		    // Folder colour for the three-bar icon at the left edge.
		    ThemePaints.fillPaint.setColor(NoteStorage.storeForPath(folder).colorFor(NoteStorage.stripFolder(folder)));
		    
		    x0 = AppSettings.scale*11;
		    
		    // The icon is three bars, 11 units wide and a fifth of w tall, with a fifth-of-w gap
		    // between bars. At scale 1 with h 47, the bars start at y 17.5, 22.3 and 27.1, each
		    // 2.4 tall.
		    float ws = w / 5;
		    
		    float y0 = (h - w)/2;
		    
		    canvas.drawRect(0, y0, x0, y0 + ws, ThemePaints.fillPaint);
		    
		    canvas.drawRect(0, y0 + ws * 2, x0, y0 + ws * 3, ThemePaints.fillPaint);
		    
		    canvas.drawRect(0, y0 + ws * 4, x0, y0 + ws * 5, ThemePaints.fillPaint);
		    
		    // The text baseline is centred in h and then raised by half a scaled unit.
		    y0 = (h - fc.descent - fc.ascent)/2 - AppSettings.scale/2;
		    
		    ThemePaints.smallTextPaint.setColor(ThemePaints.defaultColor);
		    
		    canvas.drawText(text, margin, y0, ThemePaints.smallTextPaint);
		    
		    // The badge starts 11 units past the end of the measured text.
		    float labelX = x1 + margin + AppSettings.scale*11;
		    
		    float labelY = (h - fc.descent - fc.ascent)/2;
		    
		    // The note's label is passed only when the note is pinned, otherwise null; whether
		    // accessTime is 0 is passed along with the note date.
		    DrawUtils.drawLabel(context, canvas, ((BrowserActivity)context).currentNote.pinned ? ((BrowserActivity)context).currentNote.label : null, labelY, labelX, ThemePaints.defaultColor != Color.BLACK ? 0x80ffffff : 0x80000000, ((BrowserActivity)context).currentNote.accessTime == 0, ((BrowserActivity)context).currentNote.date);
		     
		    canvas.restore();
		    
			int ww = getWidth();
			
			int dx = sx;
			
			// The dim overlay fades as the panel opens further: its alpha is (ww - dx) / ww / 4 of
			// 255. With width 800 and sx 400 that gives alpha 32, and there is no overlay once sx
			// reaches the width.
			if(dx < ww) {
				
				ThemePaints.fillPaint.setColor(FileUtils.withAlpha((int)((ww - dx) / 4f / ww * 255f + 0.5f), Color.BLACK));
				canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), ThemePaints.fillPaint);
			}
		     
		} else if(context instanceof CalendarActivity) {
	
			// The same panel-state check as in the browser branch.
			int dir = ((CalendarActivity)context).pageView.getPanelState();
			if(dir > 0 || (dir == -1 && !((CalendarActivity)context).pageView.scroller.isFinished())) return;
			int sx = ((CalendarActivity)context).pageView.getScrollX() - ((CalendarActivity)context).pageView.getPanelEdge();
			// Past 10 units to the left it draws the next page's preview, and past 10 units to the
			// right the previous page's; in between, nothing is drawn.
			if(sx < -10 * AppSettings.scale) {
				
				// previewBitmap is set only for the pageView.draw call and cleared in finally, so
				// it never outlives this draw, even if drawing throws.
				com.selrara.fiinote.storage.AppSettings.previewBitmap = ((CalendarActivity)context).controller.getNextPageHint();
				
				try {
					// At width 800, scale 1 and sx -100: -800 + 100 - 10 = -710, then minus 10
					// gives -720. Any result above -5 units is lowered to -5.
					float dx = -getWidth() - sx - 10 * AppSettings.scale;
					dx-= 5*AppSettings.scale * 2;
					dx = dx > -5*AppSettings.scale ? -5*AppSettings.scale : dx;
					canvas.save();
					canvas.translate(dx, 0);
					((CalendarActivity)context).pageView.draw(canvas);
					canvas.restore();
				} finally {
				
				com.selrara.fiinote.storage.AppSettings.previewBitmap = null;
				}
				
			} else if(sx > 10 * AppSettings.scale) {
				
				com.selrara.fiinote.storage.AppSettings.previewBitmap = ((CalendarActivity)context).controller.getPrevPageHint();
				
				try {
					// The mirror case: at width 800, scale 1 and sx 100 this gives 800 - 100 + 10
					// = 710. Any result below -5 units is raised to -5.
					float dx = getWidth() - sx + 10 * AppSettings.scale;
					dx = dx < -5*AppSettings.scale ? -5*AppSettings.scale : dx;
					canvas.save();
					canvas.translate(dx, 0);
					((CalendarActivity)context).pageView.draw(canvas);
					canvas.restore();
				} finally {
				
				com.selrara.fiinote.storage.AppSettings.previewBitmap = null;
				}
				
			}
			
		}
		
	}
}
