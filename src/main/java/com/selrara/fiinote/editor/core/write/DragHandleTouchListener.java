/*
 * Sizes the handwriting panel and lets a drag handle resize it, storing the result as a line
 * height. applyLayout sets the panel height from the stored landscape or portrait line height plus
 * the write pad height, then calls the resize listener's applyLayout. onTouch follows a vertical
 * drag. Dragging up grows the panel, and dragging it below two thirds of a base height hides it.
 * On release the height is turned back into a line height of at least 18 and saved for the current
 * orientation.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.storage.AppSettings;

public final class DragHandleTouchListener implements View.OnTouchListener {
    Handler handler = new ResizeHandler(this);
    final FiiNoteBase activity;
    final WriteController host;
    private int lastRawY;
    /**
     * True once this gesture hid the panel; the gesture's remaining events are then ignored until
     * the next DOWN.
     */
    private boolean hidden = false;

    public DragHandleTouchListener(FiiNoteBase activity, WriteController host) {
        this.activity = activity;
        this.host = host;
    }

    public final void applyLayout() {
        ViewGroup.LayoutParams lp = this.host.panel.getLayoutParams();
        // layoutMode 1 makes the panel fill its parent (-1 is MATCH_PARENT).
        if (this.host.layoutMode == 1) {
            lp.height = -1;
            this.host.panel.setLayoutParams(lp);
        } else {
            int baseh;
            if (this.activity.landscape) {
                baseh = AppSettings.getInstance((Context) null).landscapeLineHeight;
            } else {
                baseh = AppSettings.getInstance((Context) null).portraitLineHeight;
            }
            // Height is (lineHeight + 60) dp plus writePadHeight / 0.71. For example, line height
            // 18, density 2 and writePadHeight 142 give 156 + 200 = 356 px.
            lp.height = (int) (((float) (baseh + 60)) * AppSettings.density + (((float) AppSettings.getInstance((Context) null).writePadHeight) / 0.71f));
            this.host.panel.setLayoutParams(lp);
        }
        this.host.resizeListener.applyLayout();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int rawy = (int) event.getRawY();
        if (action == MotionEvent.ACTION_DOWN) {
            this.lastRawY = rawy;
            this.hidden = false;
            v.setPressed(true);
        }
        if (!this.hidden) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Raw screen coordinates are used because the handle moves with the panel. Moving
                // the finger up gives a negative dy, which grows the panel.
                int dy = rawy - this.lastRawY;
                this.lastRawY = rawy;
                ViewGroup.LayoutParams lp = this.host.panel.getLayoutParams();
                lp.height = this.host.panel.getHeight() - dy;
                // Base height is the pad height plus 78 dp, the same as applyLayout's height at
                // the minimum line height 18. For example, 200 + 156 = 356 px gives a hide
                // threshold of 237 px.
                int baseh = (int) ((((float) AppSettings.getInstance((Context) null).writePadHeight) / 0.71f) + (78.0f * AppSettings.density));
                if (lp.height < (baseh * 2) / 3) {
                    this.host.hide();
                    v.setPressed(false);
                    this.hidden = true;
                } else {
                    // Caps the panel 60 dp short of the view height.
                    if (((float) lp.height) > ((float) this.activity.viewHeight) - (60.0f * AppSettings.density)) {
                        lp.height = (int) (((float) this.activity.viewHeight) - (60.0f * AppSettings.density));
                    }
                    this.host.panel.setLayoutParams(lp);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                v.setPressed(false);
                // A release is handled only if the drag did not already hide the panel.
                if (this.host.isShowing()) {
                    ViewGroup.LayoutParams lp2 = this.host.panel.getLayoutParams();
                    int baseh2 = (int) ((((float) AppSettings.getInstance((Context) null).writePadHeight) / 0.71f) + (78.0f * AppSettings.density));
                    if (lp2.height < (baseh2 * 2) / 3) {
                        this.host.hide();
                        this.hidden = true;
                    } else if (lp2.height < baseh2) {
                        this.handler.sendMessageDelayed(Message.obtain(this.handler, 1), 20);
                        if (this.activity.landscape) {
                            AppSettings.setLandscapeLineHeight(18);
                        } else {
                            AppSettings.setPortraitLineHeight(18);
                        }
                    } else {
                        // Converts the height back to a line height in dp. For example, height
                        // 400, pad 200 and density 2 give 100 - 60 = 40. The result is never below
                        // 18.
                        int wlh = Math.max(18, ((int) ((((float) lp2.height) - (((float) AppSettings.getInstance((Context) null).writePadHeight) / 0.71f)) / AppSettings.density)) - 60);
                        if (this.activity.landscape) {
                            AppSettings.setLandscapeLineHeight(wlh);
                        } else {
                            AppSettings.setPortraitLineHeight(wlh);
                        }
                        this.activity.editor.invalidate();
                    }
                }
            }
        }
        // Always consumes the event so the handle receives the whole gesture.
        return true;
    }
}
