/*
 * Lets a resize handle change the write pad's own height, and keeps the left, centre and right
 * handles 18 dp above its bottom edge. applyLayout takes the pad height from the stored
 * writePadHeight divided by 0.71, or fills the parent when layoutMode is 1. onTouch grows or
 * shrinks the pad by each vertical move within a minimum and maximum. On release it stores the new
 * height and rescales splitRatio to keep the same split amount. It then resets the orientation's
 * line height to 18 and re-lays out the outer panel through the drag listener.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.storage.AppSettings;

public final class ResizeTouchListener implements View.OnTouchListener {
    private final WriteController host;
    private int lastRawY;
    private final FiiNoteBase activity;

    public ResizeTouchListener(FiiNoteBase activity, WriteController host) {
        this.activity = activity;
        this.host = host;
    }

    public final void applyLayout() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.host.writePad.getLayoutParams();
        if (this.host.layoutMode == 1) {
            lp.height = -1;
            this.host.writePad.setLayoutParams(lp);
            return;
        }
        // The stored height is 0.71 of the laid-out pixel height, e.g. stored 142 gives 200 px;
        // the release step reverses this.
        lp.height = (int) (((float) AppSettings.getInstance((Context) null).writePadHeight) / 0.71f);
        this.host.writePad.setLayoutParams(lp);
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) this.host.leftHandle.getLayoutParams();
        // Each handle's top margin is the pad height less 18 dp, e.g. 200 - 36 = 164 at density 2.
        lp2.topMargin = (int) (((float) lp.height) - (18.0f * AppSettings.density));
        this.host.leftHandle.setLayoutParams(lp2);
        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) this.host.resizeHandle.getLayoutParams();
        lp3.topMargin = (int) (((float) lp.height) - (18.0f * AppSettings.density));
        this.host.resizeHandle.setLayoutParams(lp3);
        FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) this.host.rightHandle.getLayoutParams();
        lp4.topMargin = (int) (((float) lp.height) - (18.0f * AppSettings.density));
        this.host.rightHandle.setLayoutParams(lp4);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int rawy = (int) event.getRawY();
        if (action == MotionEvent.ACTION_DOWN) {
            this.lastRawY = rawy;
            this.host.resizeHandle.setPressed(true);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            int dy = rawy - this.lastRawY;
            // Zero moves are ignored and lastRawY is kept.
            if (dy == 0) {
                return true;
            }
            // lastRawY is updated before clipping, so motion past a limit is dropped rather than
            // saved up.
            this.lastRawY = rawy;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.host.writePad.getLayoutParams();
            // nk is the room above the minimum height of 45 dp / 0.71. For example, at density 2
            // the minimum is 126.76 px, so pad 200 gives nk 73, and dy -100 becomes -73, leaving
            // 127. A pad already under the minimum gets a negative nk and is pushed back up to it.
            if (dy < 0) {
                int nk = (int) (((float) lp.height) - ((45.0f * AppSettings.density) / 0.71f));
                if (nk + dy <= 0) {
                    if (nk == 0) {
                        return true;
                    }
                    dy = -nk;
                }
            } else {
                // nk2 is the room below getMaxHeight less 78 dp. The move is clipped to it, and a
                // pad already past that limit is pulled back to it.
                int nk2 = (int) ((((float) this.host.getMaxHeight()) - (78.0f * AppSettings.density)) - ((float) lp.height));
                if (nk2 - dy <= 0) {
                    if (nk2 == 0) {
                        return true;
                    }
                    dy = nk2;
                }
            }
            lp.height += dy;
            this.host.writePad.setLayoutParams(lp);
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) this.host.leftHandle.getLayoutParams();
            lp2.topMargin = (int) (((float) lp.height) - (18.0f * AppSettings.density));
            this.host.leftHandle.setLayoutParams(lp2);
            FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) this.host.resizeHandle.getLayoutParams();
            lp3.topMargin = (int) (((float) lp.height) - (18.0f * AppSettings.density));
            this.host.resizeHandle.setLayoutParams(lp3);
            FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) this.host.rightHandle.getLayoutParams();
            lp4.topMargin = (int) (((float) lp.height) - (18.0f * AppSettings.density));
            this.host.rightHandle.setLayoutParams(lp4);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.host.resizeHandle.setPressed(false);
            LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) this.host.writePad.getLayoutParams();
            // sy is the split in stored units, measured before the height changes.
            float sy = ((float) AppSettings.getInstance((Context) null).writePadHeight) * AppSettings.getInstance((Context) null).splitRatio;
            AppSettings.setWritePadHeight((int) (((float) lp5.height) * 0.71f));
            // Rescales the split to the new stored height. It is then clamped between
            // minSplitRatio and 1 minus 45 dp over that height, e.g. stored 142 at density 2 caps
            // it at 1 - 90/142, about 0.37.
            float bodyRatio = sy / ((float) AppSettings.getInstance((Context) null).writePadHeight);
            if (bodyRatio < AppSettings.minSplitRatio) {
                bodyRatio = AppSettings.minSplitRatio;
            }
            if (bodyRatio > 1.0f - ((45.0f * AppSettings.density) / ((float) AppSettings.getInstance((Context) null).writePadHeight))) {
                bodyRatio = 1.0f - ((45.0f * AppSettings.density) / ((float) AppSettings.getInstance((Context) null).writePadHeight));
            }
            // Ratios under 0.001 are stored as 0.
            AppSettings.setSplitRatio(bodyRatio < 0.001f ? 0.0f : bodyRatio);
            if (this.activity.landscape) {
                AppSettings.setLandscapeLineHeight(18);
            } else {
                AppSettings.setPortraitLineHeight(18);
            }
            // The drag listener sizes the outer panel from the new values and then calls
            // host.resizeListener.applyLayout.
            this.host.dragListener.applyLayout();
        }
        return true;
    }
}
