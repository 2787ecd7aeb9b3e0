/*
 * Turns a one-finger drag into editor scrolling and a release into a fling or a settle. A down
 * event starts tracking unless the editor's scroller is locked. Moves feed
 * AppSettings.flingTracker and scroll only after a 10 dp slop, and up or cancel picks fling or
 * flingBack from the vertical speed, then ends tracking. lastX and lastY hold the previous point,
 * and Integer.MIN_VALUE means no gesture is being tracked.
 */
package com.selrara.fiinote.editor.core;

import android.view.MotionEvent;

import com.selrara.fiinote.storage.AppSettings;

public final class TouchScrollHandler
{
    private final Editor editor;

    public TouchScrollHandler(Editor editor) { this.editor = editor; }

    /**
     * Try to handle a scroll touch event (DOWN / MOVE / UP).
     * Returns true if the event was consumed as a scroll gesture.
     * Returns false if the event is not handled here.
     */
    public final boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN: 
            {
                // A locked scroller leaves the event unhandled and does not start tracking.
                if (editor.mScroller.isLocked()) 
                {
                    return false;
                } 
                else 
                {                
                    // Stops any running fling so the finger takes over from the current position.
                    editor.mScroller.abortAnimation();
                    editor.gestureActive = true;
                        
                    moved = false;
                    
                    float x = event.getX();
                    float y = event.getY();
                    
                    lastX = (int) x;
                    lastY = (int) y;
                    
                    AppSettings.flingTracker.reset();
                    AppSettings.flingTracker.addSample(x, y, event.getEventTime());
                }
                return true;
            }
        }

        if (lastX == Integer.MIN_VALUE) 
        {
            return false;
        }

        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_MOVE: 
            {
                float x = event.getX();
                float y = event.getY();
                
                AppSettings.flingTracker.addSample(x, y, event.getEventTime());
                
                if(!moved)
                {
                    // Until the finger leaves the 10 dp slop, moves are consumed without
                    // scrolling; the first scroll then covers the whole distance from the down
                    // point.
                    if(Math.abs(y - lastY) > 10 * AppSettings.density || Math.abs(x - lastX) > 10 * AppSettings.density)
                    {
                        moved = true;
                    }
                    else
                    {
                        return true;
                    }
                }
                                    
                // Deltas are divided by zoom to get content pixels: lastY 500, y 440 and zoom 2
                // scroll 30 down. When overScrollBy returns true the velocity samples are dropped,
                // so a release right after it does not fling from them.
                if (editor.overScrollBy((int) ((lastX - x)/editor.zoom), (int) ((lastY - y)/editor.zoom))) 
                {
                    AppSettings.flingTracker.reset();
                }

                editor.inputHandler.onScroll(0, y - lastY);
                
                lastX = (int) x;
                lastY = (int) y;

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: 
            {
                editor.gestureActive = false;
                
                AppSettings.flingTracker.computeVelocity(AppSettings.maxFlingVelocity);
                
                int velocityY = AppSettings.flingTracker.getVelocityY();
                // The velocity is negated because a downward finger velocity scrolls the content
                // up; slower releases settle with flingBack and move the cursor into view.
                if (Math.abs(velocityY) > AppSettings.minFlingVelocity)
                {
                    editor.fling(0, -velocityY);
                    editor.inputHandler.onScroll(velocityY, 0);
                } 
                else 
                {
                    editor.flingBack();
                    editor.moveCursorToVisibleOffset();
                }
                editor.invalidate();
                
                lastX = lastY = Integer.MIN_VALUE;
                // A tap that never moved is left to the editor's click handling.
                return moved;
            }
        }
            
        // Any other action during a tracked gesture is consumed.
        return true;
    }
    
    private int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE;
    private boolean moved;
}
