/*
 * Shifts the covered text vertically by half the paint's ascent and persists the mode as one
 * integer. The shift replaces any baselineShift already on the paint instead of adding to it.
 */
package com.selrara.fiinote.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.IOException;

public class ScriptPositionSpan extends MetricAffectingSpan implements FormatElement {
	public int mode;

	protected ScriptPositionSpan() {
	}

	public ScriptPositionSpan(int mode) {
		this.mode = mode;
	}

	@Override
	public final int getTypeId() {
		return 34;
	}

	@Override
	public final int getTag() {
		return 107;
	}

	@Override
	public final int readFrom(String version, String ext, int dataLen, boolean tileMode, DataReader reader, DrawContext ctx, int[] posArr)
			throws IOException {
		mode = reader.readInt();
		return 1;
	}

	@Override
	public final void writeTo(DataWriter writer) throws IOException {
		writer.writeInt(mode);
	}

	@Override
	public final FormatElement copy() {
		return new ScriptPositionSpan(mode);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The ascent is negative, so an ascent of -20 gives a shift of +10 in mode 2, which lowers
		// the text, and -10 in any other mode, which raises it.
		if (mode == 2) {
			ds.baselineShift = -(int) (ds.ascent() / 2);
		} else {
			ds.baselineShift = (int) (ds.ascent() / 2);
		}
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		if (mode == 2) {
			paint.baselineShift = -(int) (paint.ascent() / 2);
		} else {
			paint.baselineShift = (int) (paint.ascent() / 2);
		}
	}
}
