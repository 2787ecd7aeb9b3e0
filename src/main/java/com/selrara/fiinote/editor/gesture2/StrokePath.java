/*
 * Collects a stroke as pairs of edge points straddling its centre line and fills the outline they
 * enclose. draw traces one side forwards and the other back, then keeps only the last pair so the
 * next draw continues where this one ended.
 */
package com.selrara.fiinote.editor.gesture2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public final class StrokePath {

	public int count;
    public float[] points;

    public final void addPoint(final float x, final float y) {
        if (points == null || count == points.length) {
            final float[] tmp = new float[count + 20];
            if (points != null) {
                System.arraycopy(points, 0, tmp, 0, count);
            }
            points = tmp;
        }
        points[count] = x;
        points[count + 1] = y;
        count += 2;
    }

    public final void addOffsetPoints(final float x1, final float y1, final float x2, final float y2, final float interp, final float width) {
        // offset on both sides by half the stroke width
        final float dx = -(y2 - y1) * (width / 2f / interp);
        final float dy = (width / 2f / interp) * (x2 - x1);

        addPoint(x2 - dx, y2 - dy);
        addPoint(dx + x2, dy + y2);
    }


    public final void draw(final Canvas onCanvas, final Path path, final Paint paint) {
    	// Fewer than 8 floats means fewer than two point pairs, leaving no outline to fill.
    	if(count < 8) return;
    	
        path.rewind();
        float lastx = points[0];
        float lasty = points[1];
        float ax, ay, rad, rad2;
        if (points[2] == lastx && points[3] == lasty) {
            path.moveTo(lastx, lasty);
    	}
    	else {
    		// Distinct first points more than 2 apart get a circle across them as a round start
    		// cap.
    		rad2 = (float) Math.hypot(points[2]-lastx, points[3]-lasty);
            if(rad2 > 2f) {
            	
            	ax = (points[2]+lastx)/2;
            	ay = (points[3]+lasty)/2;
            	rad = rad2/2;
            	
            	path.addCircle(ax, ay, rad, Path.Direction.CCW);
            }
            path.moveTo(lastx, lasty);
            lastx = points[2];
            lasty = points[3];
            path.lineTo(lastx, lasty);
    	}
        // one side of the stroke forwards
        for(int i = 6; i < count-1; i+=4) {
        	// i runs 6, 10, ... up to count - 2, the second point of each pair after the first;
        	// repeated consecutive points are skipped.
        	if(points[i] != lastx || points[i+1] != lasty) {
        		lastx = points[i];
        		lasty = points[i+1];
        		path.lineTo(lastx, lasty);
        	}
        }
        // the other side backwards
        for(int i = count-4; i > 0; i-=4) {
        	// Going back over the first point of each pair stops at index 4, since the closing
        	// lineTo returns to index 0.
        	if(points[i] != lastx || points[i+1] != lasty) {
        		lastx = points[i];
        		lasty = points[i+1];
        		path.lineTo(lastx, lasty);
        	}
        }
        path.lineTo(points[0], points[1]);
        onCanvas.drawPath(path, paint);
        
        if(points != null && count != 0) {
            points[0] = points[count-4];
            points[1] = points[count-3];
            points[2] = points[count-2];
            points[3] = points[count-1];
            
            count = 4;
        }
    }
}
