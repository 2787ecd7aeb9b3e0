/*
 * Tracks one press at a time for the editor, posting a delayed handler message and withdrawing it
 * when the finger lifts or moves more than 10 dp. scheduleLongPress starts a press: it picks a
 * delay from the host mode, records the raw touch point and, for FiiNote hosts, highlights the
 * attachment or note span under the finger and stores it in detailText. onTouchUpOrMove handles
 * the events that follow and clears that highlight, and reset clears everything. Two presses less
 * than 180 ms apart, with a release between them, set longPressed, which isLongPressed reports
 * only while no scroll has disabled it.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.gesture2.stylus.EditorHelper;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.NoteSpanHandler;
import com.selrara.fiinote.wxapi.InputHost;

public final class LongPressHandler {
    final Editor editor;
    final InputHost host;

    /**
     * Every path that ends a press removes messages with what 2, the code posted in
     * scheduleLongPress with the view-local x and y as arg1 and arg2.
     */
    private final Handler handler = new LongPressMessageHandler(this);

    /** X coordinate of the last touch down. */
    private int downX = Integer.MIN_VALUE;
    /**
     * Raw Y of the last tracked press; only downX serves as the Integer.MIN_VALUE marker for no
     * tracked press.
     */
    private int downY = Integer.MIN_VALUE;
    /**
     * Set false by a move beyond the slop. Each new press sets it true unless a FiiNote host's
     * scroller is still animating, so a press that lands on a moving scroll never reports
     * longPressed.
     */
    private boolean enabled = true;

    /**
     * Time of the last release that did not complete a pair; 0 makes the 180 ms test in
     * scheduleLongPress fail.
     */
    private long downTime = 0;

    public LongPressHandler(InputHost host, Editor editor) {
        this.host = host;
        this.editor = editor;
    }

    public final void onTouchUpOrMove(MotionEvent event) {
        // Integer.MIN_VALUE means no press started, or a scroll or a completed pair ended it.
        if (downX == Integer.MIN_VALUE) {
            return;
        }
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (host instanceof FiiNote)
                {
                    if(((FiiNote)host).detailText != null)
                    {
                        ((FiiNote)host).detailText.setHighlighted((FiiSpannableStringBuilder) editor.getText(), false);
                        editor.invalidate();
                    }
                }
                // A press released before the delay ends therefore never delivers its message.
                handler.removeMessages(2);
                // A plain release stamps downTime for the next press's 180 ms test and keeps
                // tracking; the release that ends a pair stops tracking. Example: release at 1000
                // ms, next press at 1150 ms, 150 < 180, so longPressed becomes true.
                if(!longPressed)
                {
                    downTime = System.currentTimeMillis();
                }
                else
                {
                    downX = Integer.MIN_VALUE;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The slop is measured in raw screen coordinates to match the raw downX and downY;
                // at density 3 it is 30 px on either axis.
                if (Math.abs(event.getRawX() - downX) > 10 * AppSettings.density
                        || Math.abs(event.getRawY() - downY) > 10 * AppSettings.density) {
                    // Detected a scroll.
                    enabled = false;
                    canceled = false;
                    handler.removeMessages(2);
                    downX = Integer.MIN_VALUE;
                    
                    if (host instanceof FiiNote)
                    {
                        if(((FiiNote)host).detailText != null)
                        {
                            ((FiiNote)host).detailText.setHighlighted((FiiSpannableStringBuilder) editor.getText(), false);
                            ((FiiNote)host).detailText = null;
                            editor.invalidate();
                        }
                    }
                }
                break;
            }
        }
    }
    

    /**
     * Starts the long press detection process.
     */
    public final void scheduleLongPress(final MotionEvent event, final boolean forceTrigger)
    {

        int time;
        
        // Delay in milliseconds: 720 when forced or in mode 0, 300 for modes matched by isMode1Or7
        // or isMode2Style4, otherwise 480. A target found below lowers it to 300 unless the press
        // is forced.
        if(forceTrigger)
        {
            time = 240 * 3;
        }
        else if(host.getMode() == 0)
        {
            time = 240 * 3;
        }
        else if (EditorBlockTypes.isMode1Or7(host.getMode()) || EditorBlockTypes.isMode2Style4(host.getMode()))
        {
            time = 300;
        }
        else
        {
            time = 160 * 3;
        }
        
        long current = System.currentTimeMillis();
        if(current - downTime < 180)
        {
            // downTime is zeroed so a third quick press does not chain onto this pair.
            longPressed = true;
            downTime = 0;
        }
        else
        {
            longPressed = false;
        }
        
        enabled = !(host instanceof FiiNote) || ((FiiNote)host).dataCache.scroller.isFinished();

        downX = (int) event.getRawX();
        downY = (int) event.getRawY();
        
        // The press is refused when EditorHelper.shouldSkipLongPress says so. Otherwise it is
        // allowed when longPressRestricted is off, or when the mode is not 3 and no busy
        // writeController blocks it in a FiiNoteBase mode matched by isMode2NotStyle4, or when
        // EditorHelper.allowsLongPress accepts the event.
        boolean schedule = !EditorHelper.shouldSkipLongPress(event) && ( !AppSettings.get((Context) host).longPressRestricted || (host.getMode() != 3 && !(host instanceof FiiNoteBase &&
                EditorBlockTypes.isMode2NotStyle4(host.getMode()) && host.getEditor().writeController != null && !host.getEditor().writeController.isIdle())) || EditorHelper.allowsLongPress(event));

        // The position and flags set above stay in place, so releases and moves are still tracked
        // even though no message is pending.
        if (!schedule) {
            return;
        }

        canceled = true;
        // Each branch looks for an attachment first, then for the last NoteSpanHandler returned at
        // the text offset under the finger. The hit becomes detailText and stays highlighted until
        // release, scroll or reset.
        if (host instanceof FiiNote && editor.getLayout() != null) {
            if (EditorBlockTypes.isMode1Or2Or7(host.getMode()))
            {
                int x = (int) event.getX();
                int y = (int) event.getY();
                
                AttachmentSpan detailImage = SpanUtils.findAttachment(editor, (FiiSpannableStringBuilder)editor.getText(), x, y, true);
                if(detailImage != null)
                {
                    ((FiiNote)host).detailText = detailImage;
                    ((FiiNote)host).detailText.setHighlighted((FiiSpannableStringBuilder) editor.getText(), true);
                    time = forceTrigger?time:300;
                    
                    editor.invalidate();
                }
                else
                {
                    int off = editor.getAccurateOffset(editor.getLayout(), x, y, true);
        
                    if(off != -1)
                    {
                        FiiSpannableStringBuilder t = (FiiSpannableStringBuilder) editor.getText();
                        
                        NoteSpanHandler spans[] = t.getSpans(off, off, NoteSpanHandler.class);
                        
                        if(spans.length > 0)
                        {                        
                            ((FiiNote)host).detailText = spans[spans.length - 1];
                            ((FiiNote)host).detailText.setHighlighted(t, true);
                            time = forceTrigger?time:300;
                            
                            editor.invalidate();
                        }
                    }
                }
            }
            else if(host.getMode() == 5)
            {
                // Maps the touch into layout space: subtract a 14 dp margin, undo zoom, subtract
                // the scaled padding and add scroll. Example: density 2, x 100, zoom 1, scale 1,
                // padding 8, scrollX 0 gives 72 - 16 = 56.
                float tmpX = (int) event.getX() - 14 * AppSettings.density;
                float __x = tmpX / editor.zoom;
                float col = AppSettings.currentNote.scaleFactor(((FiiNote)host).viewWidth);
                float emSize = AppSettings.currentNote.computePadding();
                
                int x = (int) (__x - col * emSize * AppSettings.density + editor.getScrollX());
                
                int y = (int) (((int)event.getY() - 0 * AppSettings.density) / editor.zoom + editor.getScrollY());

                AttachmentSpan detailImage = SpanUtils.findAttachment(editor, (FiiSpannableStringBuilder)editor.getText(), x, y, false);
                if(detailImage != null)
                {
                    ((FiiNote)host).detailText = detailImage;
                    ((FiiNote)host).detailText.setHighlighted((FiiSpannableStringBuilder) editor.getText(), true);
                    time = forceTrigger?time:300;
                    
                    editor.invalidate();
                }
                else
                {
                    int off = editor.getAccurateOffset(editor.getLayout(), x, y, false);
        
                    if(-1 != off)
                    {
                        FiiSpannableStringBuilder t = (FiiSpannableStringBuilder) editor.getText();
                        
                        NoteSpanHandler spans[] = t.getSpans(off, off, NoteSpanHandler.class);
                        
                        if(spans.length > 0)
                        {                        
                            ((FiiNote)host).detailText = spans[spans.length - 1];
                            ((FiiNote)host).detailText.setHighlighted(t, true);
                            time = forceTrigger?time:300;
                            
                            editor.invalidate();
                        }
                    }
                }
            }
            else if(host.getMode() == 0 && !AppSettings.currentNote.canEditInline())
            {
                float col = AppSettings.currentNote.scaleFactor(((FiiNote)host).viewWidth);
                float tmpX = (int) event.getX() - 14 * AppSettings.density;
                float __x = tmpX / editor.zoom;
                float emSize = AppSettings.currentNote.computePadding();
                final int x = (int) (__x - col * emSize * AppSettings.density + editor.getScrollX());
               
                final int y = (int) (((int)event.getY() - 0 * AppSettings.density) / editor.zoom + editor.getScrollY());

                AttachmentSpan detailImage = SpanUtils.findAttachment(editor, (FiiSpannableStringBuilder)editor.getText(), x, y, false);
                if(detailImage != null)
                {
                    ((FiiNote)host).detailText = detailImage;
                    ((FiiNote)host).detailText.setHighlighted((FiiSpannableStringBuilder) editor.getText(), true);
                    time = forceTrigger?time:300;
                    
                    editor.invalidate();
                }
                else
                {
                    final int off = editor.getAccurateOffset(editor.getLayout(), x, y, false);
        
                    if(off != -1)
                    {
                        FiiSpannableStringBuilder t = (FiiSpannableStringBuilder) editor.getText();
                        
                        NoteSpanHandler spans[] = t.getSpans(off, off, NoteSpanHandler.class);
                        
                        if(spans.length > 0)
                        {
                            ((FiiNote)host).detailText = spans[spans.length - 1];
                            ((FiiNote)host).detailText.setHighlighted(t, true);
                            time = forceTrigger?time:300;
                            
                            editor.invalidate();
                        }
                    }
                }
            }
        }
        // The message carries the unconverted view-local point even when hit-testing used
        // converted coordinates.
        handler.sendMessageDelayed(handler.obtainMessage(2, (int) event.getX(),
                (int) event.getY()), time);
    }

    public final boolean isCanceled() {
        return canceled;
    }

    /**
     * Starts true and is set true again whenever scheduleLongPress gets past its checks; only a
     * move beyond the slop sets it false, and reset leaves it as it is.
     */
    boolean canceled = true;

    public final boolean isLongPressed() {
        return enabled && longPressed;
    }

    boolean longPressed;

    public final void reset() {
        // Removes the highlight but keeps the detailText reference, and forgets the pending
        // message, the tracked press, the pair timing and the scroll flag.
        if (host instanceof FiiNote) {
            if (((FiiNote) host).detailText != null) {
                ((FiiNote) host).detailText.setHighlighted((FiiSpannableStringBuilder) editor.getText(), false);
                editor.invalidate();
            }
        }
        handler.removeMessages(2);
        downX = Integer.MIN_VALUE;
        longPressed = false;
        enabled = true;
        downTime = 0;
    }
}
