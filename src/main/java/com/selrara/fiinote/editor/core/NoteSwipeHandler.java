/*
 * Turns horizontal drags over the editor into paging between notes, pulling in the notebook drawer
 * from the left edge, or going back to the notebook, and it paints a return hint. An accepted down
 * stores the neighbouring notes in AppSettings.nextEntry and previousEntry. Moves then scroll
 * activity.dataCache. Up or cancel uses distance and velocity to show a neighbour or reopen the
 * current note. lastX equal to Integer.MIN_VALUE means no gesture is tracked, so events after a
 * rejected down are ignored.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture2.NoteRenderer;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class NoteSwipeHandler {

	final FiiNote activity;
	private final Editor editor;

	private int lastX = Integer.MIN_VALUE;
	private int pointerId,downX,downY;
	/**
	 * tapCandidate holds until the finger leaves touchSlop. navigating starts the return to the
	 * notebook at most once. fromEdge records a down near the left edge. swipeArmed allows one
	 * note creation. navShown tracks whether this gesture opened the drawer.
	 */
	private boolean tapCandidate,navigating,fromEdge,swipeArmed,navShown;

	public NoteSwipeHandler(FiiNote activity, Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	// Draws the hint text near the bottom of the visible area
	public static void drawHint(Context context,Canvas canvas, int scrollX, int scrollY, int ha,int color,boolean rtl) {
		ThemePaints.textPaint.setColor(color);
		// The baseline is centred in a 55dp strip ending at ha. The strip centre is ha-27.5dp, and
		// the baseline sits (ascent+descent)/2 below it, since ascent is negative.
		float y=ha+(-(int)(55*AppSettings.density)-ThemePaints.fontMetrics.descent - ThemePaints.fontMetrics.ascent)/2F;
		float x=rtl ? 84*AppSettings.density : 8*AppSettings.density;
		// The text starts at 84dp with the flag set and at 8dp without it, offset by the scroll
		// position.
		canvas.drawText(context.getString(R.string.app_return_to_notebook),x+scrollX,y+scrollY,ThemePaints.textPaint);
	}

	/**
	 * Runs the reload now or, while dataCache is still scrolling, sets it as the scroll-end action
	 * so the reload waits for the scroll to finish.
	 */
	private void postOrRun() {
		Runnable r=new NoteReloadTask(this);
		if (activity.dataCache.isScrolling()) activity.dataCache.setScrollEndAction(r);
		else r.run();
	}

	public void draw(Canvas canvas) {

		if(editor.textRenderer.cacheBitmap!=null) {
			NoteDocument doc=AppSettings.backgroundNote;
			if(doc!=null) {
				// The background note is rendered into the cached bitmap only once
				if(!AppSettings.backgroundDrawn) {
					editor.textRenderer.cacheBitmap.eraseColor(0);
					Canvas offCanvas=new Canvas(editor.textRenderer.cacheBitmap);
					NoteRenderer.drawNoteLayer(activity, ColorRegistry.ColorPickerBinder,doc, offCanvas);
					AppSettings.backgroundDrawn=true;
				}
				// Drawn 14dp in from the left at the current scroll offset.
				canvas.drawBitmap(editor.textRenderer.cacheBitmap,14*AppSettings.density+editor.getScrollX(),editor.getScrollY(),ThemePaints.maskPaint);
				if(activity.hintVisible) {
					// The hint colour follows the background note's darkness. The flag is false in
					// edit mode 6, in mode -1 coming from mode 6, with no current folder, or when
					// isFolderFlag holds, and true otherwise.
					drawHint(activity,canvas, editor.getScrollX(), editor.getScrollY(), editor.getHeight(), doc.isDark() ? AppSettings.get((Context)null).hintColor : Color.BLACK,activity.editMode==6 || activity.editMode==-1 && activity.previousMode==6 || AppSettings.currentFolder==null || NoteStorage.isFolderFlag(AppSettings.currentFolder) ? false : true);
				}
				return;
			}
		}
		if(activity.hintVisible) {
			drawHint(activity,canvas, editor.getScrollX(), editor.getScrollY(), editor.getHeight(), ThemePaints.defaultColor, activity.editMode==6 || activity.editMode==-1 && activity.previousMode==6 || AppSettings.currentFolder==null || NoteStorage.isFolderFlag(AppSettings.currentFolder) ? false : true);
		}
	}

	public void onTouch(MotionEvent event) {
		int x=(int)event.getRawX(), y=(int)event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.gestureState.swiping=false;
			// A rejected down leaves lastX at Integer.MIN_VALUE, so the rest of the gesture is
			// ignored.
			if(activity.isBusy()) lastX = Integer.MIN_VALUE;
			else if(!activity.dataCache.scroller.isFinished() || AppSettings.currentNote==null) lastX = Integer.MIN_VALUE;
			else {
				activity.gestureState.swiping=true;
				pointerId = MotionEventCompat.getPointerId(event, 0);
				tapCandidate = true;
				NoteFolder noteFolder=NoteStorage.getFolder(AppSettings.currentFolder);
				String pa=NoteStorage.stripFolder(AppSettings.currentFolder);
				AppSettings.nextEntry=noteFolder.findNext(pa, AppSettings.currentNote.pageName, false);
				AppSettings.previousEntry=noteFolder.findPrevious(pa, AppSettings.currentNote.pageName, false);
				AppSettings.pendingNote=null;
				AppSettings.pendingPage=null;
				swipeArmed=false;
				// Swiping left with no next note may create one
				if(activity.previousMode!=6 && AppSettings.nextEntry==null && !AppSettings.currentNote.isEmptyNote() && noteFolder==NoteStorage.getNotesStore() && !NoteStorage.isUserFolder(pa) && !TemplateStore.getInstance().findTemplate(null,noteFolder.getTemplateName(pa)).italic) swipeArmed=true;
				activity.dataCache.showPanel(0,false,false,null);
				lastX = x;
				downX = x;
				downY = y;
				navShown = false;
				navigating = false;
				// getX is relative to the view, unlike the raw coordinates used elsewhere, so the
				// 18dp zone is measured from the view's left side.
				fromEdge = event.getX() < 18 * AppSettings.density;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(lastX == Integer.MIN_VALUE) break;
			// Once either axis passes touchSlop, the gesture stops being a tap for good.
			if (tapCandidate && (Math.abs(x - downX) > activity.touchSlop || Math.abs(y - downY) > activity.touchSlop))
				tapCandidate = false;
			if (!tapCandidate) {
				if (fromEdge && x > downX) {
					// Dragging from the left edge pulls in the notebook drawer
					activity.dataCache.stopScroll();
					if (!navShown) {
						navShown = true;
						activity.sidePanel.show(AppSettings.currentFolder,true);
						activity.sidePanel.searchFrame.setVisibility(View.VISIBLE);
					}
					int dx = x - downX;
					int width = activity.sidePanel.panel.getWidth();
					if (dx > width) dx = width;
					// Scrolling the panel to width-dx slides it in by dx, clamped to its width.
					// The backdrop alpha grows with it: dx at half the width gives 72 of 144.
					activity.sidePanel.panel.scrollTo(width - dx, 0);
					activity.sidePanel.searchFrame.setBackgroundColor(FileUtils.withAlpha((int) ((float) dx / width * 144), Color.BLACK));
				} else if(!navigating) {
					// navigating is set only here and cleared on each accepted down, so the return
					// to the notebook is started at most once per gesture.
					if(AppSettings.previousEntry==null && x>downX+activity.touchSlop*2){
						navigating = true;
						FileUtils.runWithPermission(activity,new ReturnToNotebookTask(this),true);
					}else {
					// Leftward moves scroll the full distance, while rightward ones are halved, so
					// a 10px move right scrolls -5.
					int d = lastX - x;
					if (d < 0) d = d / 2;
					activity.dataCache.scrollBy(d, 0);
					lastX = x;
					// After a 60dp leftward drag with no next note, one note is created and stored
					// as nextEntry, so the up handler can page to it.
					if (swipeArmed && AppSettings.nextEntry == null && x < downX - 60 * AppSettings.density) {
						swipeArmed = false;
						NoteFolder noteFolder=NoteStorage.getFolder(AppSettings.currentFolder);
						String pa=NoteStorage.stripFolder(AppSettings.currentFolder);
						AppSettings.nextEntry = noteFolder.createNote(activity, pa, null, 0);
					}
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if(lastX == Integer.MIN_VALUE) break;
			lastX = Integer.MIN_VALUE;
			activity.gestureState.swiping=false;
			if (tapCandidate) break;
			if (x > downX && navShown) {
				VelocityTracker velocityTracker = activity.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000,
						activity.maxFlingVelocity);
				int velocity = (int) VelocityTrackerCompat
						.getXVelocity(velocityTracker, pointerId);
				// Since && binds tighter than ||, the drawer opens when dragged past half its
				// width, or past minFlingDistance faster than minFlingVelocity.
				if (x - downX > activity.sidePanel.panel
						.getWidth() / 2
						|| x - downX > activity.minFlingDistance
						&& velocity > activity.minFlingVelocity) {
					navShown = false;
					activity.sidePanel.searchFrame
							.setVisibility(View.INVISIBLE);
					activity.sidePanel.setVisible(true);
					lastX = Integer.MIN_VALUE;
					break;
				}
			}
			// A drawer pulled but not kept is closed before paging is decided.
			if (navShown) {
				navShown = false;
				activity.sidePanel.close(true);
			}
			VelocityTracker velocityTracker = activity.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000,activity.maxFlingVelocity);
			int velocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker,pointerId);
			int dx = x - downX;
			// A fling pages only when its velocity points the same way as the drag. Otherwise the
			// current note is reopened.
			if (Math.abs(dx) > activity.minFlingDistance && Math.abs(velocity) > activity.minFlingVelocity) {
				if (dx > 0) {
					if (velocity > 0 && AppSettings.previousEntry!=null)
						activity.showPrevious(AppSettings.previousEntry,velocity);
					else {
						postOrRun();
						editor.invalidate();
					}
				} else {
					if (velocity < 0 && AppSettings.nextEntry!=null)
						activity.showNext(AppSettings.nextEntry, velocity);
					else {
						postOrRun();
						editor.invalidate();
					}
				}
			} else {
				// Without a fling, the drag must exceed a third of the screen width, for example
				// 360px on a 1080px screen, and a neighbour must exist that way.
				if (Math.abs(dx) > AppSettings.screenWidth / 3) {
					if (dx > 0 && AppSettings.previousEntry!=null)
						activity.showPrevious(AppSettings.previousEntry,velocity);
					else if (dx < 0 && AppSettings.nextEntry!=null)
						activity.showNext(AppSettings.nextEntry, velocity);
					else {
						postOrRun();
						editor.invalidate();
					}

				} else {
					postOrRun();
					editor.invalidate();
				}
			}
			activity.dataCache.invalidate();
			break;
		}
	}

	public boolean isActive() {
		return lastX != Integer.MIN_VALUE;
	}

	/**
	 * Ends a tracked gesture from outside: it stops the scroll, disarms note creation and closes a
	 * pulled drawer, passing false where the up path passes true.
	 */
	public void cancel() {
		if (lastX == Integer.MIN_VALUE) return;
		activity.gestureState.swiping = false;
		tapCandidate = true;
		lastX = Integer.MIN_VALUE;
		activity.dataCache.stopScroll();
		swipeArmed = false;
		if (navShown) {
			navShown = false;
			activity.sidePanel.close(false);
		}
	}

}
