/*
 * Draws a filled dot in place of one character, scaled by font metrics the same way AttachmentSpan
 * scales its image, and stores only option flags. readFrom and writeTo share AttachmentSpan's
 * option layout: bit 1 pinned, bit 2 locked, bit 32 meaning an extra int follows. getSize reserves
 * the dot width plus line spacing, and draw centres the dot inside that slot above the baseline.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;

public final class BulletSpan extends PlaceholderSpan implements EditorCallback,SpanSource, FormatElement {
	
	/**
	 * Shared by every bullet; fillPaint's colour is overwritten on each draw.
	 */
	private static Paint fillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint alertPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFF000000);
		alertPaint.setStyle(Paint.Style.FILL);
		alertPaint.setColor(0xFFFF0000);		
	}

	protected final transient int sizeRef;
	protected final Paint.FontMetricsInt fontMetrics;
	protected int extra;
	protected boolean pinned;
	protected boolean locked;
	private transient boolean alert;

	public BulletSpan(final int id, final Paint.FontMetricsInt fontMetrics) {
		this.sizeRef = id;
		this.fontMetrics = fontMetrics;
	}

	/**
	 * 12 dp rounded to pixels: density 2 gives 24.
	 */
	private static int dotSize() {
		return (int)(12f*AppSettings.density+0.5f);
	}

	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public final int readFrom(String path, String prefix, int version, boolean embedded, DataReader in,
							  DrawContext context, int[] sizeBuffer)
			throws IOException {
		int flags = in.readInt();
		this.pinned = (flags & 1) == 1;
		this.locked = (flags & 2) == 2;
		if ((flags & 32) == 32) this.extra = FileUtils.readInt(in);
		// Returns 4 when the extra int was read and 1 otherwise.
		return (flags & 32) == 32 ? 4 : 1;
	}

	@Override
	public final void setPosition(int pos) {
		this.extra = pos;
	}

	@Override
	public final void setMatrix(Matrix m) {
		extra = 0;
		this.pinned = false;
		this.locked = false;
	}
	
	@Override
	public final void writeTo(DataWriter out) throws IOException {
		int flags = 0;
		if (this.pinned) flags |= 1;
		if (this.locked) flags |= 2;
		if (this.extra != 0) flags |= 32;
		out.writeInt(flags);
		if (this.extra != 0) FileUtils.writeInt(out, this.extra);
	}

	@Override
	public final void setEnabled(boolean value) {
		this.locked = value;
	}

	@Override
	public final FormatElement copy() {
		// The private constructor's argument order differs from the public one; sizeRef is passed
		// last.
		return new BulletSpan(this.extra, this.pinned, this.locked, this.fontMetrics, this.sizeRef);
	}

	private BulletSpan(int extra2, boolean pinned2, boolean locked2, Paint.FontMetricsInt fontMetrics2, int sizeRef2) {
		this.extra = extra2;
		this.pinned = pinned2;
		this.locked = locked2;
		this.fontMetrics = fontMetrics2;
		this.sizeRef = sizeRef2;
	}

	@Override
	public final void setLimit(int limit) {
	}

	@Override
	public final void setAutoScroll(boolean enable) {
		this.pinned=enable;
	}

	@Override
	public final FormatElement getSpan() {
		// The new bullet keeps the size reference and metrics, but its flags start at their
		// defaults.
		return new BulletSpan(sizeRef, fontMetrics);
	}

	@Override
	public final int getTag() {
		return 113;
	}

	@Override
	public final void setSelecting(boolean selecting) {
		
	}

	@Override
	public final void setDirty(boolean dirty) {
	}

	@Override
	public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y1, int y2, Paint paint) {
		// Skips drawing when the clip is no wider than AppSettings.cursorInvalidateWidth.
		if(canvas.getClipBounds(SpannedTextCodec.tempRect) && SpannedTextCodec.tempRect.width()<=AppSettings.cursorInvalidateWidth) return;
		Paint.FontMetricsInt fm = this.fontMetrics != null ? this.fontMetrics : EditorDefaults.get().defaultMetrics;
		int size = dotSize();
		float scale = 1;
		if (fm != null) {
			if(this.fontMetrics != null) scale = fm.top/-23.24f/AppSettings.density;
			else scale = EditorDefaults.get().textPercent/100f;
		}
		// Copies the text paint's colour so the dot matches the text; paint must be non-null.
		fillPaint.setColor(paint.getColor());
		// size / 2 is integer division. At density 2 and scale 1, the centre is at x+12, y1-12
		// with radius 4.4.
		canvas.drawCircle(x + size / 2 * scale, y1 - size / 2 * scale, 2.2f * AppSettings.density * scale, this.alert ? alertPaint : fillPaint);
	}

	@Override
	public final int getSize(Paint paint, CharSequence text, int start, int end,
							 Paint.FontMetricsInt fm) {
		Paint.FontMetricsInt fm2 = this.fontMetrics != null ? this.fontMetrics : EditorDefaults.get().defaultMetrics;
		if (fm2 != null) {
			float scale = 1;
			if (this.fontMetrics != null) scale = fm2.top/-23.24f/AppSettings.density; else scale = (float)EditorDefaults.get().textPercent/100f;
			if (fm != null) {
				// Unlike AttachmentSpan, the font's ascent and descent are copied unscaled.
				fm.ascent = fm.top = fm2.top;
				fm.descent = fm.bottom = fm2.bottom;
			}
			// With scale 1, dot size 24, font height 40 and spacing 30%, the width is 24 + 12 =
			// 36.
			return (int)(scale*dotSize() + (fm2.bottom-fm2.top)*AppSettings.spacingPercents[0]/100f);
		}
		return dotSize();
	}

	@Override
	public final boolean isMoving() {
		return false;
	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final boolean isFocused() {
		return this.pinned;
	}

	@Override
	public final void refresh() {
		
	}

	@Override
	public final boolean hasSelection() {
		return locked;
	}

}
