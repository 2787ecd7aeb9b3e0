/*
 * Turns touches on the viewer's editor into scrolling, flings, tap actions and a page change. A
 * down computes the largest scroll offsets, notes whether the view starts at the left, right or
 * bottom edge, and seeds AppSettings.flingTracker. Moves then lock into scrolling once past
 * touchSlop. Up handles a tap or starts a fling from the tracked velocity. lastX at
 * Integer.MIN_VALUE marks an ignored or ended gesture.
 */
package com.selrara.fiinote.editor.core;

import android.text.Layout;
import android.view.MotionEvent;

import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.canvas.element.Marker;
import com.selrara.fiinote.storage.AppSettings;

public final class ViewerScrollHandler {

	private final FiiNoteViewer viewer;
	private final Editor editor;

	private int lastX = Integer.MIN_VALUE,lastY = Integer.MIN_VALUE,downX,downY;

	private boolean tapPending=true,scrolling,atLeftEdge,atRightEdge,atBottomEdge;

	public ViewerScrollHandler(FiiNoteViewer viewer, Editor editor) {
		this.viewer = viewer;
		this.editor = editor;
	}

	public void onTouch(MotionEvent event) {
		int x=(int) event.getRawX(),y=(int) event.getRawY();
		 switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	// A down that hides the dialog or aborts a zoom animation is used up by that and
	        	// starts no gesture.
	        	if (viewer.dialogManager.isShowing() || (!viewer.editor.mScroller.isFinished() && viewer.editor.mScroller.isZooming())) {
	        		if(viewer.dialogManager.isShowing()) viewer.dialogManager.hide(true);
	        		else viewer.editor.mScroller.abortAnimation();
	        		lastX=Integer.MIN_VALUE;
	        		break;
	        	}
	        	// Largest horizontal scroll offset
	        	int i=Math.max(editor.getScrollX(),((viewer!=null && viewer.editMode!=0) ? (AppSettings.currentNote!=null && (AppSettings.currentNote.body.background!=null || !AppSettings.get(viewer).allowWideContent && AppSettings.currentNote.getScrollOffset()!=0) ? Math.max(viewer.viewWidth,editor.computeHorizontalScrollExtent()):Math.max((int)Math.max(editor.textRenderer.getContentWidth(),viewer.viewWidth),editor.computeHorizontalScrollExtent())):editor.getHorizontalScrollRange())-editor.computeHorizontalScrollExtent());
	        	int scrollY=editor.getScrollY(),j;
				if(viewer!=null && viewer.editMode!=0) {
					if(AppSettings.currentNote!=null && AppSettings.currentNote.body.background!=null) j=Math.max(editor.computeVerticalScrollExtent(),(int)editor.textRenderer.getContentHeight());
					else {
						Layout ly=editor.getLayout();
						j=(AppSettings.currentNote!=null && AppSettings.currentNote.visibleText!=AppSettings.currentNote.text && !AppSettings.currentNote.atEnd) ? Math.max(ly==null ? 0 : ly.getHeight(),editor.computeVerticalScrollExtent()) : Math.max((int)Math.max(editor.textRenderer.getContentHeight(),ly==null ? 0 : ly.getHeight()),editor.computeVerticalScrollExtent());
					}
				}else j=editor.getVerticalScrollRange();
				// Largest vertical scroll offset
				j=Math.max(scrollY,j-editor.computeVerticalScrollExtent());
				tapPending=true;
	        	scrolling=false;
	        	atRightEdge=false;
				atLeftEdge=false;
	        	atBottomEdge=false;
	        	if(j>0 || i>0) {
	        		editor.scrolling=true;
					if(editor.getScrollX()<=0) atLeftEdge=true;
					if(editor.getScrollX()>=i-2) atRightEdge = true;
				}
	        	lastX=downX=x; lastY=downY=y;
	    		AppSettings.flingTracker.reset();
            	AppSettings.flingTracker.addSample(x,y,event.getEventTime());
            	// An upward swipe can trigger the page change below only in edit mode 6, when not
            	// zooming and within 2px of the bottom.
            	if(viewer.editMode==6 && !editor.mScroller.isZooming() && editor.getScrollY()>=j-2) atBottomEdge=true;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	if(lastX==Integer.MIN_VALUE) break;
	            if(tapPending && (Math.abs(x-downX)>viewer.touchSlop || Math.abs(y-downY)>viewer.touchSlop)) tapPending=false;
	            if(!scrolling){
	            	// Horizontal scrolling starts only toward a side with room. Vertical scrolling
	            	// needs the vertical move to exceed half the horizontal one, for example dy 15
	            	// against dx 20.
	            	if(!atLeftEdge && x>downX+viewer.touchSlop || !atRightEdge && x<downX-viewer.touchSlop) { scrolling=true; atBottomEdge=false; tapPending=false; }
	    			else if(Math.abs(y-downY)>Math.abs(x-downX)*.5f && (y-downY>viewer.touchSlop || !atBottomEdge && y-downY<-viewer.touchSlop)){ scrolling=true; atBottomEdge=false; tapPending=false; }
	            }
	            // At the bottom edge upward moves are not scrolled, which leaves them for the page
	            // change.
	            if(!atBottomEdge || y>downY) {
		            AppSettings.flingTracker.addSample(x,y,event.getEventTime());
	    		    // Deltas are divided by zoom, so a 40px move at zoom 2 scrolls 20 units. When
	    		    // overScrollBy returns true, the samples are dropped, so the release velocity
	    		    // counts only later motion.
	    		    if(!tapPending) { if(editor.overScrollBy((scrolling && (!atLeftEdge || !atRightEdge)) ? (int)((lastX-x)/editor.zoom) : 0,(int) ((lastY - y)/editor.zoom))) AppSettings.flingTracker.reset();
	    			    editor.inputHandler.onScroll(0,y-lastY);
	    		    }
	            }
	            lastY=y; lastX=x;
	            // Swiping up from the bottom edge in page mode hands over to the zoom controller
	            if(!tapPending && !scrolling && atBottomEdge && downY-y>=Math.abs(x-downX) && y<downY-30*AppSettings.density){ tapPending=true; editor.scrolling=false; lastX=Integer.MIN_VALUE; editor.pageBar.nextPage(); }
	             break;
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	        	if(lastX==Integer.MIN_VALUE) break;
	        	editor.scrolling=false;
	        	lastX=Integer.MIN_VALUE;
	        	if(tapPending){
	        		// In non-zero modes without tap-to-zoom, a tap toggles the page bar, except
	        		// after a long press or when the current note's overlay is empty.
	        		if(viewer.editMode!=0 && !AppSettings.get(viewer).tapToZoom){ if(!editor.longPressHandler.isLongPressed() && (AppSettings.currentNote==null || AppSettings.currentNote.body.overlay.count!=0)) editor.pageBar.toggle(); }
	        		else if(viewer.editMode==6 && !editor.longPressHandler.isLongPressed()){
	        			// Zoom to the region under the tap
	        			float scale=AppSettings.currentNote.scaleFactor(viewer.viewWidth);
	        			// Converts the tap to unscaled note coordinates: remove the 14dp gutter,
	        			// undo zoom, subtract the scaled left margin, add the scroll, then divide
	        			// by scale.
	        			x=(int) ((event.getX()-14*AppSettings.density)/editor.zoom - (AppSettings.currentNote.getLeftMargin()*scale*AppSettings.density) + editor.getScrollX());
	    	            y=(int) ((event.getY()-0*AppSettings.density)/editor.zoom + editor.getScrollY() + AppSettings.currentNote.getLoadedRatio()*scale);
	    	            Marker marker=AppSettings.currentNote.body.overlay.findItemAt(x/scale,y/scale);
	    	            if(marker!=null) {
	    	            	if(editor.pageBar.isNearEdge(marker.rect,scale)) editor.pageBar.scrollToPoint(marker.rect.centerX(),marker.rect.centerY(),scale,1000);
		    	            else editor.pageBar.scrollToRect(marker.rect,scale,1000);
	    	            }
	        		}
	        	}else {
	            	AppSettings.flingTracker.computeVelocity(AppSettings.maxFlingVelocity);
	            	j=AppSettings.flingTracker.getVelocityY();
	            	// Horizontal velocity counts only if the drag locked into scrolling. Both
	            	// velocities are negated for fling, since the scroll offset moves against the
	            	// finger.
	            	i=scrolling ? AppSettings.flingTracker.getVelocityX() : 0;
		            if(Math.abs(i)>AppSettings.minFlingVelocity || Math.abs(j)>AppSettings.minFlingVelocity) {
		            	editor.fling(-i,-j);
		            	if(Math.abs(j)>AppSettings.minFlingVelocity) editor.inputHandler.onScroll(j,0);
		            }else editor.flingBack();
		            editor.invalidate();
	            }
	            break;
	    }
	}

}
