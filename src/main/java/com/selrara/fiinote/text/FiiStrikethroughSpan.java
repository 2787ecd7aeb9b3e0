/*
 * Marks text as struck through and stores no data: readFrom consumes nothing and returns 0,
 * writeTo writes nothing, and copy returns a fresh instance. updateDrawState adds the strike line
 * except for stroke-style paint, and recolours text that is black or the default colour.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.StrikethroughSpan;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

public class FiiStrikethroughSpan extends StrikethroughSpan implements FormatElement {
	
	public FiiStrikethroughSpan() {
		super();
	}
	
	@Override
	public final int getTypeId() {
		// Type id 34 is shared with FiiUnderlineSpan; the two differ by getTag, which returns 5
		// here and 6 there.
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
		return new FiiStrikethroughSpan();
	}

	@Override
	public final int getTag() {
		return 5;
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
        if(ds.getStyle() != Paint.Style.STROKE)
        	ds.setStrikeThruText(true);
        // Struck-through text in black or the default text colour is drawn grey
        if(ds.getColor() == Color.BLACK || ds.getColor()==AppSettings.getInstance((Context) null).defaultTextColor) {
        	ds.setColor(0xff808080);
        }
    }
}
