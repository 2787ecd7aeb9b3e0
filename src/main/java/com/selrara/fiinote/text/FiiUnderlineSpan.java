/*
 * Marks text as underlined and stores no data: reading consumes nothing and returns 0, writing
 * emits nothing, and copy returns a fresh instance. updateDrawState underlines unless the paint
 * style is STROKE.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

public class FiiUnderlineSpan extends UnderlineSpan implements FormatElement {
	public FiiUnderlineSpan() {
		super();
	}

	@Override
	public final int getTypeId() {
		return 34;
	}
	
	@Override
	public final int readFrom(String key, String value, int baseSize, boolean option, DataReader reader, DrawContext context, int[] countBuffer) {
		return 0;
	}
	
	@Override
	public final void writeTo(DataWriter w) {
	 
	}

	@Override
	public final FormatElement copy() {
		return new FiiUnderlineSpan();
	}

	@Override
	public final int getTag() {
		return 6;
	}
	
    @Override
	public void updateDrawState(TextPaint ds) {
        // The paint colour is left untouched here, unlike the strikethrough span.
        if(ds.getStyle() != Paint.Style.STROKE)
        	ds.setUnderlineText(true);
    }
}
