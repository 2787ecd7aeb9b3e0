/*
 * Span that clears the paint's typeface and, when built with true, adds fake bold at a
 * density-scaled size. Drawing reuses the measuring code, so both passes match.
 */
package com.selrara.fiinote.browser;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.selrara.fiinote.storage.AppSettings;

final class BoldSpan extends MetricAffectingSpan {

    private boolean myBold;

    public BoldSpan(boolean myBold) {
        this.myBold = myBold;
    }
    
    @Override
    public final void updateDrawState(TextPaint tp) {
        updateMeasureState(tp);
    }

    @Override
    public final void updateMeasureState(TextPaint p) {
    	p.setTypeface(null);
    	if (myBold) {
    		p.setFakeBoldText(true);
    		p.setTextSize(18.0f * AppSettings.density);
    	}
    }
}
