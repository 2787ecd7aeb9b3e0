package com.selrara.fiinote.editor.gesture2;

import android.graphics.PointF;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Yields evenly spaced points from the previous end to each new target. It always ends exactly on
 * the target.
 */
public final class PointStepper {
    private float threshold = 2 * AppSettings.density;
    private float startx, starty, endx, endy;
    private int step, mode;
    private float slope;

    public final void setStart(final float x, final float y) {
    	endx = startx = x;
    	endy = starty = y;
    }

    /**
     * Returns true while more points follow. Every false return also writes the end point into
     * result.
     */
    public final boolean nextPoint(final PointF result, final float interp) {
        // step length is 1 / inter, inter is capped at 1
        Float inter = interp * 2;
        // inter = min(2 * interp, 1), so spacing 1 / inter is at least 1 unit. Example: interp
        // 0.25 gives spacing 2.
        if(inter > 1) {
        	inter = 1f;
        }

        // step is 0 only before the first setTarget, which resets it to 1. Later segments
        // therefore never repeat their start point.
        if (step == 0) {
            step += 1;
            // at the startx
            result.x = startx;
            result.y = starty;

            return true;
        } else if (mode == 2) {
            // segment too short: jump straight to the end point
            result.x = endx;
            result.y = endy;
            return false;
        } else {
            if (mode == 0) {
                // step along x
                if (endx > startx) {
                    // x increases
                    result.x = startx + (1f / inter) * step;
                    // endx check as this part is inside a possible line
                    if (result.x > endx) {
                    	result.x = endx;
                        result.y = endy;
                        // we are done, no further points
                        return false;
                    }
                } else {
                    // x decreases from startx to endx
                    result.x = startx - (1f / inter) * step;
                    // endx check as this part is inside a possible line
                    if (result.x < endx) {
                    	// we are done, no further points
                    	result.x = endx;
                        result.y = endy;
                        return false;
                    }
                }
                // y is taken from the line through the start with the slope set in setTarget.
                result.y = slope * (result.x - startx) + starty;
                // endy check as this path is inside a possible line
                if ((endy > starty && result.y > endy) || (endy < starty && result.y < endy)) {
                    // we have to finish now
                	result.x = endx;
                    result.y = endy;
                    return false;
                }
                // go to the next step so we get a different point on the next run
                step += 1;

                return true;
            } else {
                if (endy > starty) {
                    result.y = starty + (1f / inter) * step;

                    // endy check as this part is inside a possible line
                    if (result.y > endy) {
                    	result.x = endx;
                        result.y = endy;
                        // we are done, no further points
                        return false;
                    }
                } else {
                    result.y = starty - (1f / inter) * step;
                    // endy check as this part is inside a possible line
                    if (result.y < endy) {
                    	result.x = endx;
                        result.y = endy;
                        // we are done, no further points
                        return false;
                    }
                }
                result.x = slope * (result.y - starty) + startx;
                // endx check as this path is inside a possible line
                if ((endx > startx && result.x > endx) || (endx < startx && result.x < endx)) {
                    // we have to finish now
                	result.x = endx;
                    result.y = endy;
                    return false;
                }
                // go to next step so we get a different point on the next run
                step += 1;

                return true;
            }
        }
    }

    /**
     * The previous target becomes the new start, so consecutive segments chain without gaps.
     */
    public final void setTarget(final float x, final float y) {
        startx = endx;
        starty = endy;
        endx = x;
        endy = y;

        // threshold is 2 dp. x is stepped when |dx| reaches it and is not smaller than |dy|. Both
        // spans below it give mode 2, with no intermediate points.
        if (Math.abs(endx - startx) >= threshold && Math.abs(endx - startx) >= Math.abs(endy - starty)) {
        	// step along x and calculate y
            slope = (y - starty) / (x - startx);
            mode = 0;
        } else if (Math.abs(endy - starty) >= threshold) {
            // step along y and calculate x
            slope = (x - startx) / (y - starty);
            mode = 1;
        } else {
        	// too small a segment, no intermediate points
            mode = 2;
        }
        // no points yet generated
        step = 1;
    }
}
