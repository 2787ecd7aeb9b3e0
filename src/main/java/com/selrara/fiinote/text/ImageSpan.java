/*
 * Serves as an inline span holding a run of ink strokes, kept in a TextRun style and its
 * StrokeData. readFrom parses a flag word, text metrics and a marker-coded short array into a new
 * StrokeData, and writeTo writes the same fields back in the same order. getSize sets the strokes'
 * unit scale and the line metrics, from the span's own font metrics or the defaults in
 * EditorDefaults. draw hands the run to EditorDefaults for painting. The editor-facing setters
 * write straight into the style object.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;

import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.editor.core.write.StrokeData;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;
import java.util.Arrays;

public class ImageSpan extends PlaceholderSpan implements Scalable ,EditorCallback, FormatElement{
	public final TextRun style;
	public transient ImageSpan cachedSpan;
	/** Keeps the ink colour on any background, as in menus. */
	private transient boolean fixed;

	/**
	 * With null font metrics, getSize and draw fall back to the defaults in EditorDefaults.
	 */
	public ImageSpan(TextRun params) {
		super();
		style = params;
		this.fontMetrics = null;
	}

	public ImageSpan(int id, FontMetricsInt fontMetrics) {
		style = new TextRun(id);
		this.fontMetrics = fontMetrics;
	}

	public ImageSpan(TextRun style, FontMetricsInt fontMetrics) {
		super();
		this.style = style;
		this.fontMetrics = fontMetrics;
	}

	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public final int readFrom(String key, String value, int baseSize, boolean option, DataReader reader, DrawContext context, int[] countBuffer) throws IOException {
		// Read order: colour, percent scale, flag word, optional secondary colour, original scale,
		// text top, text bottom, baseline, data length, data.
		style.color = FileUtils.readColor(reader);
		// Scale is stored as a whole percent, so 150 reads back as 1.5f.
		float scaling = reader.readInt() / 100.0f;
		int flag = reader.readInt();
		style.focused = (flag & 1) == 1;
		style.enabled = (flag & 2) == 2;
		style.marked = (flag & 4) == 4;
		style.moving = (flag & 8) == 8;
		boolean selected = (flag & 64) == 64;
		boolean earsing = (flag & 128) == 128;
		style.needsRefresh = (flag & 1024) == 1024;
		// Bits 11 to 13 hold a level from 0 to 7; any higher flag bits are dropped.
		style.level = (flag >> 11) & 7;
		// The returned size starts at 5 and adds 3 when bit 5 brings a secondary colour, then adds
		// 5 plus slen; slen 10 with no secondary colour returns 20.
		int size = 5;
		if ((flag & 32) == 32) {
			size += 3;
			style.secondaryColor = FileUtils.readColor(reader);
		}
		int oldscale = reader.readInt();
		// Top and bottom are stored plus 15000, and writeTo adds the same offset back; a stored
		// 14990 reads as -10.
		int texttop = reader.readInt()- 15000;
		int textbottom = reader.readInt()- 15000 ;
		int baseline = reader.readInt();
		int unit = baseSize;
		// Example: baseSize 100, scale 1, density 2 and oldscale 26 give 26.28 * 2 / 26, about
		// 2.02. The division is in float, so oldscale 0 gives infinity.
		float imagescaling = unit / 100.0f * scaling * 26.28f *AppSettings.density / oldscale;
		int slen = reader.readInt();
		if (slen < 0)
			throw new IOException();
		size += 5 + slen;
		short[] data = new short[slen];
		// Reuses the caller's buffer after clearing it; a grown copy stays local, and only the
		// trimmed counts leave this method.
		int[] count = countBuffer;
		Arrays.fill(count, 0);
		int lastCount = 0;
		// Values above 32767 are markers; any other value starts a three-value entry
		for (int i = 0; i < data.length;) {
			int code = reader.readInt();
			if (code > 32767) {
				// The cast stores 32768 as -32768; writeTo masks with 0xffff to recover it.
				data[i] = (short) code;
				// 32768 opens a new stroke in one slot, and later point entries count toward that
				// stroke.
				if (code == 32768) {
					lastCount++;
					i++;
				}
				else if (code == 32769) {
					if (i + 1 >= data.length)
						throw new IOException();
					code = reader.readInt();
					data[i + 1] = (short) code;
					if (8 == (code & 8)) {
						if (i + 4 >= data.length)
							throw new IOException();
						data[i + 2] = (short) reader.readInt();
						data[i + 3] = (short) reader.readInt();
						data[i + 4] = (short) reader.readInt();
						i += 3;
					}
					i += 2;
				}else if(code==32770)
				{
					 if (i + 1 >= data.length)
						 throw new IOException();
					 data[i + 1] = (short)reader.readInt();
					 i += 2;
				}
				else {
					throw new IOException();
				}
			} else {
				// A point needs an open stroke and three free slots, so points before any 32768
				// marker fail.
				if (lastCount <= 0 || i + 2 >= data.length)
					throw new IOException();
				// Grows once lastCount reaches the length; a 4-slot buffer at stroke 4 becomes 14
				// slots.
				if (count.length <= lastCount) {
					int[] grown = new int[lastCount + 10];
					System.arraycopy(count, 0, grown, 0, count.length);
					count = grown;
				}
				count[lastCount - 1]++;
				data[i] = (short) code;
				code = reader.readInt();
				data[i + 1] = (short) (code - 15000);
				data[i + 2] = (short) reader.readInt();
				i += 3;
			}
		}
		// Trims the counts to the strokes actually opened.
		int[] counts = new int[lastCount];
		System.arraycopy(count, 0, counts, 0, lastCount);

		style.strokes = new StrokeData(null, data, data.length, counts, lastCount, earsing,oldscale, imagescaling, scaling, selected, baseline, texttop, textbottom);
		return size;
	}

	@Override
	public final void applyScale(float scale, Matrix matrix) {
		style.applyScale(scale, matrix);

	}

	@Override
	public final void setPosition(int p) {
		style.setPosition(p);

	}

	@Override
	public final void setMatrix(Matrix matrix) {
		// Resets the run to black, position 0, disabled, unfocused and unselected, then applies
		// the matrix at scale 1.
		style.color = Color.BLACK;
		style.setPosition(0);
		style.enabled = false;
		style.focused = false;
		style.setSelecting(false);
		style.applyScale(1.0f, matrix);
	}

	@Override
	public final void writeTo(DataWriter w) throws IOException {
		FileUtils.writeColor(w, style.color);
		// Rounds to the nearest percent: scale 1.234 writes 123.
		w.writeInt((int) (style.strokes.scale * 100 + 0.5f));
		int flag = 0;
		if (style.focused)
			flag |= 1;
		if (style.enabled)
			flag |= 2;
		if (style.marked)
			flag |= 4;
		if (style.moving)
			flag |= 8;
		// Bit 5 is set exactly when secondaryColor is nonzero, so a zero secondary colour is
		// neither flagged nor written.
		if (style.secondaryColor != 0)
			flag |= 32;
		if (style.strokes.selected)
			flag |= 64;
		if (style.strokes.erasing)
			flag |= 128;
		if (style.needsRefresh)
			flag |= 1024;
		flag |= style.level << 11;
		w.writeInt(flag);
		if (style.secondaryColor != 0)
			FileUtils.writeColor(w, style.secondaryColor);
		w.writeInt(style.strokes.originalScale);
		w.writeInt(style.strokes.textTop + 15000);
		w.writeInt(style.strokes.textBottom + 15000);
		w.writeInt(style.strokes.baseline);
		w.writeInt(style.strokes.length);
		for (int i = 0; i < style.strokes.length;) {
			// Masking undoes the short sign extension, so markers compare as 32768 to 32770 again.
			int n = style.strokes.data[i] & 0xffff;
			if (n > 32767) {
				w.writeInt(n);
				if (n == 32768)
					i++;
				else if (n == 32769) {
					int ex = style.strokes.data[i + 1];
					w.writeInt(ex);
					if (8 == (ex & 8)) {
						w.writeInt(style.strokes.data[i + 2]);
						w.writeInt(style.strokes.data[i + 3]);
						w.writeInt(style.strokes.data[i + 4]);
						i += 3;
					}
					i += 2;
				}else if(n==32770) {
					w.writeInt(style.strokes.data[i+1]);
					i += 2;
				}
				else
					throw new IOException();
			} else {
				w.writeInt(style.strokes.data[i]);
				// Restores the 15000 offset that readFrom subtracted from each point's second
				// value.
				w.writeInt(style.strokes.data[i + 1] + 15000);
				w.writeInt(style.strokes.data[i + 2]);
				i += 3;
			}
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
		style.enabled = enabled;
	}

	@Override
	public final FormatElement copy() {
		// A cacheId of -1 takes a plain style copy; any other value takes the copy from
		// EditorDefaults. The copy shares the same font metrics object.
		return new ImageSpan((style.cacheId == -1)? style.copy() : EditorDefaults.getInstance().obtainCopy(style),
				this.fontMetrics);
	}

	@Override
	public final void setLimit(int width) {
		style.color = width;
	}

	@Override
	public final void setAutoScroll(boolean autoScroll) {
		style.focused = autoScroll;
	}

	@Override
	public final int getTag() {
		return 120;
	}

	@Override
	public final void setSelecting(boolean selected) {
		style.setSelecting(selected);
	}

	@Override
	public final void setDirty(boolean dirty) {

	}

	private final FontMetricsInt fontMetrics;

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		// getClipBounds returns false for an empty clip, which still draws. A non-empty clip no
		// wider than cursorInvalidateWidth skips drawing.
		if (!canvas.getClipBounds(SpannedTextCodec.tempRect) || SpannedTextCodec.tempRect.width() > AppSettings.cursorInvalidateWidth) {

			if (fontMetrics == null)
				EditorDefaults.getInstance().drawRun(canvas, (int) x, y, top, bottom, style,
						!fixed && paint.getColor() != Color.BLACK);
			else {
				EditorDefaults.drawRunWithMetrics(canvas, (int) x, y, top, bottom, style,
						fontMetrics, !fixed && paint.getColor() != Color.BLACK);
			}
		}
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
		int width;
		FontMetricsInt fx = this.fontMetrics != null ? this.fontMetrics
				: EditorDefaults.getInstance().defaultMetrics;

		if (fx != null) {
			// With its own metrics, the unit scale is fx.top / -23.24 / density; a top of -46 at
			// density 1 gives about 1.98. Otherwise the scale is the default textPercent as a
			// fraction.
			float fy = this.fontMetrics != null ? fx.top / -23.24f / AppSettings.density
					: EditorDefaults.getInstance().textPercent / 100.0f;
			if (fm != null) {
				// Line top, ascent, bottom and descent follow the strokes' scale, so larger ink
				// raises the line height.
				fm.ascent = fm.top = (int)(fx.top * style.strokes.scale);
				fm.descent = fm.bottom = (int)(fx.bottom * style.strokes.scale);
			}
			style.strokes.setUnitScale(fy);
			width = EditorDefaults.measureRun(style, fx.top, fx.bottom);
		} else {
			// With no metrics at all, the width comes from the strokes alone.
			width = style.strokes.getWidth();
		}
		return width;
	}

	public final void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	@Override
	public final int getLength() {
		// Truncates rather than rounds, unlike writeTo: scale 1.239 gives 123.
		return (int) (style.strokes.scale * 100);
	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final boolean isMoving() {
		return style.moving;
	}

	@Override
	public final boolean isFocused() {
		return style.focused;
	}

	@Override
	public final boolean hasSelection() {
		return style.enabled;
	}

	@Override
	public final void refresh() {
		style.needsRefresh = true;
	}
}
