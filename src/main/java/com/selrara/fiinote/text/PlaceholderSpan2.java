/*
 * Placeholder span with a numeric kind and an optional char array. It uses the same
 * length-prefixed char format and chunked reading as `CharDataSpan`. It reserves the width of one
 * U+FFFC glyph and draws that glyph in blue and bold with a shadow, and clicking it does nothing.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.IOException;
import java.util.Arrays;

public final class PlaceholderSpan2 extends PlaceholderSpan implements ActionSpan,FormatElement {

	protected PlaceholderSpan2(int kind) {
		this.type = kind;
	}

	private PlaceholderSpan2(int kind, char[] data) {
		this.type = kind;
		this.data = data;
	}
	
	/**
	 * `getTag` returns `type`, and `data` holds the chars read from or written to storage.
	 */
	public int type;
	public char[] data;

	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public final int readFrom(String key, String value, int version, boolean tag, DataReader in, DrawContext context, int[] spanConfigs)  throws IOException {
		int len = in.readInt();
		if(len <= 0) {
			data = null;
		} else {
			data = readChars(in, len);
		}
		// A length of zero or less leaves `data` null and returns `len + 1`, for example 1 for
		// length 0.
		return len + 1;
	}

	private static char[] readChars(DataReader in, int len) throws IOException {
		// Capacity grows from at most 8192 chars by doubling, capped at `len`, so a large declared
		// length is allocated only as chars actually arrive.
		char[] result = new char[Math.min(len, 8192)];
		char[] chunk = new char[result.length];
		int n = 0;
		while (n < len) {
			int count = Math.min(len - n, chunk.length);
			if (count != chunk.length)
				chunk = new char[count];
			// A short read from `in` ends with an IOException.
			if (in.read(chunk) != count)
				throw new IOException();
			if (n + count > result.length)
				result = Arrays.copyOf(result, (int) Math.min((long) len, Math.max((long) n + count, result.length * 2L)));
			System.arraycopy(chunk, 0, result, n, count);
			n += count;
		}
		return result;
	}

	@Override
	public final void writeTo(DataWriter out) throws IOException {
		// Null and empty both serialize as length 0.
		if(data == null || data.length==0)	
			out.writeInt(0);		
		else {
			out.writeInt(data.length);
			out.write(data);
		}
	}
	
	@Override
	public final FormatElement copy() {
		return new PlaceholderSpan2(type,data);
	}

	@Override
	public final int getTag() {
		return type;
	}

	@Override
	public final void draw(Canvas c, CharSequence text, int start, int end,float x, int top, int y, int bottom, Paint p) {
		// The glyph is skipped when the clip is a non-empty strip no wider than
		// `AppSettings.cursorInvalidateWidth`.
		if(!c.getClipBounds(SpannedTextCodec.tempRect) || SpannedTextCodec.tempRect.width() > AppSettings.cursorInvalidateWidth) {	
			float sz = 22 * AppSettings.density * (float) 1.0;
			// Text size, color, bold and shadow are set on the paint passed in and stay set after
			// the call.
			p.setTextSize(sz * 0.8f); 
			p.setColor(0xff5080e0);
			p.setFakeBoldText(true);
			p.setShadowLayer(2* AppSettings.density, 1* AppSettings.density, 1* AppSettings.density, 0xaa808080);
			c.drawText("\uFFFC", x,y, p);
		}
	}


	@Override
	public final void onClick(View v) {

	}

	@Override
	public final int getSize(Paint paint, CharSequence text, int start, int end,
			FontMetricsInt fm) {
		// Width is measured at the full 22*density size while drawing uses 80 percent of it, so
		// the drawn glyph is narrower than the space reserved; `fm` is left unchanged.
		paint.setTextSize(AppSettings.density * 22);
		return (int)paint.measureText("\uFFFC");
	}
}
