/*
 * Turns horizontal swipes over the editor into paging between neighbouring notes of the current
 * folder. handleTouch is fed each MotionEvent. ACTION_DOWN looks up the previous and next entries
 * into AppSettings and starts tracking. ACTION_MOVE scrolls activity.dataCache sideways once the
 * finger has passed the touch slop. ACTION_UP or ACTION_CANCEL then shows the neighbouring note or
 * snaps the panel back. lastX doubles as the tracking flag, and Integer.MIN_VALUE means the rest
 * of the gesture is ignored.
 */
package com.selrara.fiinote.editor.core;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.editor.FiiNote;

public final class TouchScrollController {
    private final FiiNote activity;
    private final Editor editor;
    /**
     * Set on down when the whole text fits unscrolled, or once a horizontal drag starts; only then
     * does the up event page or snap back.
     */
    private boolean atEdge;
    /**
     * True from down until the finger passes touchSlop on either axis; still true at up means a
     * tap.
     */
    private boolean dragging;
    private boolean horizontalLocked;
    private int lastX = Integer.MIN_VALUE;
    /**
     * Whether a leftward drag past the last note may create a new note; decided on down, cleared
     * once used.
     */
    private boolean pendingAction;
    private int pointerId;
    private int downX;
    private int downY;
    /**
     * Reset on down and set once the gesture scrolls or pages; every call returns it.
     */
    private boolean consumed;

    public TouchScrollController(FiiNote f, Editor e) {
        activity = f;
        editor = e;
    }

    /**
     * Uses raw screen coordinates, which do not shift as the panel scrolls.
     */
    public final boolean handleTouch(MotionEvent event) {
        final int totalX = (int)event.getRawX();
        final int totalY = (int)event.getRawY();
        final int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN) {
            consumed = false;
            if(activity.isLocked()) {
                lastX = Integer.MIN_VALUE;
            } else {
                // At most 0 only when the view is unscrolled and the content fits, e.g. range 800,
                // extent 1000, scroll 0 gives max(0, -200) = 0.
                final int scrollY = Math.max(editor.getScrollY(), editor.getVerticalScrollRange() - editor.computeVerticalScrollExtent());
                if(!activity.dataCache.scroller.isFinished()) {
                    lastX = Integer.MIN_VALUE;
                } else {
                    pointerId = android.support.v4.view.MotionEventCompat.getPointerId(event, 0);
                    dragging = true;
                    horizontalLocked = false;
                    final NoteFolder folder = NoteStorage.getFolder(AppSettings.currentFolder);
                    final String name = NoteStorage.stripFolder(AppSettings.currentFolder);
                    // currentNote is dereferenced here, so a note must be open; these neighbour
                    // entries drive both the drag and the final page turn.
                    AppSettings.nextEntry = folder.findNext(name, AppSettings.currentNote.pageName, false);
                    AppSettings.previousEntry = folder.findPrevious(name, AppSettings.currentNote.pageName, false);
                    AppSettings.nextPageCache = AppSettings.previousPageCache = null;
                    pendingAction = false;
                    // New-note creation is armed only when the note is the last in the main notes
                    // store and the host is a FiiNote with editMode not 6. The note must also be
                    // writable, the folder not special, and the template's italic flag false.
                    if(AppSettings.nextEntry == null && activity instanceof FiiNote && activity.editMode != 6 && !AppSettings.currentNote.readOnly && folder == NoteStorage.getNotesStore() && !NoteStorage.isSpecialFolder(name) && !TemplateStore.getInstance().findTemplate(null, folder.getTemplateName(name)).italic) {
                        pendingAction = true;
                    }
                    atEdge = false;
                    activity.dataCache.showPanel(0, false, false, null);
                    lastX = totalX;
                    downX = totalX;
                    downY = totalY;
                    if(scrollY <= 0 && AppSettings.currentNote.visibleText == AppSettings.currentNote.text) {
                        atEdge = true;
                    }
                }
            }
        } else if(lastX == Integer.MIN_VALUE) {
            // gesture not tracked; ignore until the next down event
        } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastX = Integer.MIN_VALUE;
            // A tap returns false here, because consumed is only set after dragging clears.
            if(dragging) {
                return consumed;
            }
            if(atEdge) {
                final VelocityTracker tracker = activity.velocityTracker;
                tracker.computeCurrentVelocity(1000, activity.maxFlingVelocity);
                final int velocityX = (int)android.support.v4.view.VelocityTrackerCompat.getXVelocity(tracker, pointerId);
                final int deltaX = totalX - downX;
                // With velocity in pixels per second, a fling turns the page only when distance
                // and velocity point the same way and a neighbour exists; otherwise it snaps back.
                if(Math.abs(deltaX) > activity.minFlingDistance && Math.abs(velocityX) > activity.minFlingVelocity) {
                    if(deltaX > 0) {
                        if(velocityX > 0 && AppSettings.previousEntry != null) {
                            consumed = true;
                            activity.setMode(0, false);
                            activity.showPrevious(AppSettings.previousEntry, velocityX);
                        } else {
                            activity.dataCache.snapBack();
                            editor.invalidate();
                        }
                    } else if(velocityX < 0 && AppSettings.nextEntry != null) {
                        consumed = true;
                        activity.setMode(0, false);
                        activity.showNext(AppSettings.nextEntry, velocityX);
                    } else {
                        activity.dataCache.snapBack();
                        editor.invalidate();
                    }
                } else if(Math.abs(deltaX) > AppSettings.screenWidth / 3) {
                    if(deltaX > 0 && AppSettings.previousEntry != null) {
                        consumed = true;
                        activity.setMode(0, false);
                        activity.showPrevious(AppSettings.previousEntry, velocityX);
                    } else if(deltaX < 0 && AppSettings.nextEntry != null) {
                        consumed = true;
                        activity.setMode(0, false);
                        activity.showNext(AppSettings.nextEntry, velocityX);
                    } else {
                        activity.dataCache.snapBack();
                        editor.invalidate();
                    }
                } else {
                    activity.dataCache.snapBack();
                    editor.invalidate();
                }
                activity.dataCache.invalidate();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if(dragging && (Math.abs(totalX - downX) > activity.touchSlop || Math.abs(totalY - downY) > activity.touchSlop)) {
                dragging = false;
            }
            if(!atEdge) {
                // Mostly vertical motion past the slop hands the gesture back to vertical
                // scrolling, e.g. dx 20, dy 30, slop 16; this check is skipped once atEdge is set.
                if(!horizontalLocked && (float)Math.abs(totalY - downY) > (float)Math.abs(totalX - downX) * 0.5F && (totalY - downY > activity.touchSlop || totalY - downY < -activity.touchSlop)) {
                    lastX = Integer.MIN_VALUE;
                    return consumed;
                }
                // Setting lastX before the scroll below makes the move that starts a drag scroll
                // by zero, so the panel does not jump by the slop already travelled.
                lastX = totalX;
            }
            if(!dragging && (atEdge || !horizontalLocked && (totalX > downX + activity.touchSlop || totalX < downX - activity.touchSlop))) {
                consumed = true;
                final int delta = lastX - totalX;
                // Drags toward the previous note are halved: 40 px right scrolls by -20, 40 px
                // left by 40.
                activity.dataCache.scrollBy(delta < 0 ? delta / 2 : delta, 0);
                lastX = totalX;
                atEdge = true;
                // 60 dp left of the down point (120 px at density 2) with no next note, a new note
                // is created and becomes nextEntry, so the up event can page to it, once per
                // gesture.
                if(pendingAction && AppSettings.nextEntry == null && totalX < (float)downX - 60F * AppSettings.density) {
                    pendingAction = false;
                    final NoteFolder folder = NoteStorage.getFolder(AppSettings.currentFolder);
                    final String name = NoteStorage.stripFolder(AppSettings.currentFolder);
                    AppSettings.nextEntry = folder.createNote(activity, name, null, 0);
                }
            }
        }
        return consumed;
    }
}
