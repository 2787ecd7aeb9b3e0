/*
 * Sizes and draws a list marker, which is either a grey bracketed group count such as "(3)" or a
 * bitmap icon picked by kind from BitmapIcons. getSize and draw derive the same text scale, from
 * the top of the span's own font metrics or else from EditorDefaults, so the reserved width fits
 * what is drawn. For kind 3, resolveTag looks for a hidden audio attachment at the marker; when
 * one is found the icon becomes one of three images stepped by advanceCycle and reset by
 * resetCycle. The EditorCallback setters store into italic, underline and extraId, which readFrom
 * and writeTo persist through an attribute bit mask.
 */
package com.selrara.fiinote.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.text.SpannableStringBuilder;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;

public class ListMarkerSpan extends PlaceholderSpan implements EditorCallback, FormatElement {
	/**
	 * Shared by every instance and fully reset with setScale before each icon draw, so no
	 * transform carries over between calls.
	 */
	private static Matrix matrix = new Matrix();
	public int kind;
	protected int extraId;
	protected boolean italic, underline;
	/**
	 * When positive, the marker shows "(n)" text instead of an icon.
	 */
	public transient int groupCount;
	/**
	 * Caches the content of the hidden audio attachment found by resolveTag; once set, resolveTag
	 * returns true without searching again.
	 */
	public transient String key;
	public transient boolean highlighted;
	public transient String symbol;
	/**
	 * -1 means not cycling; 0, 1 and 2 select bitmaps 18, 19 and 20.
	 */
	private transient int cycleIndex = -1;
	protected final Paint.FontMetricsInt metrics;
	protected final transient int flags;

	public ListMarkerSpan(int kind, int blockId, FontMetricsInt metrics) {
		this.kind = kind;
		this.flags = blockId;
		this.metrics = metrics;
	}

	protected ListMarkerSpan(int blockId, FontMetricsInt metrics) {
		this.flags = blockId;
		this.metrics = metrics;
	}

	public ListMarkerSpan(int kind, int extraId, boolean italic, boolean underline, FontMetricsInt metrics, int blockId) {
		this.kind = kind;
		this.extraId = extraId;
		this.italic = italic;
		this.underline = underline;
		this.metrics = metrics;
		this.flags = blockId;
	}

	/**
	 * Takes the last AttachmentSpan2 found at anchorPos, and only for kind 3 over a
	 * SpannableStringBuilder; any other CharSequence never matches. A miss is not cached, so the
	 * search repeats on every call until it succeeds.
	 */
	private boolean resolveTag(CharSequence docText, int anchorPos) {
		if (key != null) {
			return true;
		}
		if (kind == 3 && docText instanceof SpannableStringBuilder) {
			AttachmentSpan2[] anchors = ((SpannableStringBuilder) docText).getSpans(anchorPos, anchorPos, AttachmentSpan2.class);
			if (anchors.length > 0 && anchors[anchors.length - 1].isHiddenAudio()) {
				key = (String) anchors[anchors.length - 1].content;
				return true;
			}
		}
		return false;
	}

	@Override
	public final int getTypeId() {
		return 33;
	}

	/**
	 * At density 2 this is 30.8 + 0.5 = 31.3, truncated to 31 pixels.
	 */
	protected static int iconWidth() {
		return (int) ((15.4f * AppSettings.density) + 0.5f);
	}

	@Override
	public int getTag() {
		return 0x74;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt metrics) {
		// Such a marker reserves just one density unit, and draw paints nothing for it.
		if (groupCount <= 0 && kind == 6 && symbol != null) {
			return (int) AppSettings.density;
		}

		FontMetricsInt lm = (this.metrics != null ? this.metrics : EditorDefaults.get().defaultMetrics);
		if (lm != null) {
			// Own metrics give top / -23.24 / density, so a top of -46 at density 2 gives about
			// 0.99; without them the editor's textPercent is used, 100 giving 1.0.
			float textScale = (this.metrics != null ? lm.top / -23.2400000000f / AppSettings.density : EditorDefaults.get().textPercent / 100f);

			if (metrics != null) {
				metrics.bottom = metrics.descent = lm.bottom;
				metrics.top = metrics.ascent = lm.top;
			}
			if (groupCount > 0) {
				paint.setTextSize(textScale * (AppSettings.density * 22) * 0.7f);
				// Width is the "(n)" text at 0.7 of the 22-unit base size plus a gap of
				// spacingPercents[0] percent of the line height.
				return (int) (paint.measureText("(" + groupCount + ")") + (lm.bottom - lm.top) * AppSettings.spacingPercents[0] / 100f);
			}
			return (int) (textScale * iconWidth() + (lm.bottom - lm.top) * AppSettings.spacingPercents[0] / 100f);
		}
		if (groupCount > 0) {
			paint.setTextSize(22 * AppSettings.density * 0.7f);
			return (int) paint.measureText("(" + groupCount + ")");
		}
		return iconWidth();
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int baseline, int bottom, Paint paint) {
		// Skips drawing when the clip is no wider than cursorInvalidateWidth; the clip is written
		// into the static SpannedTextCodec.tempRect.
		if (canvas.getClipBounds(SpannedTextCodec.tempRect) && SpannedTextCodec.tempRect.width() <= AppSettings.cursorInvalidateWidth) {
			return;
		}

		FontMetricsInt lm = (metrics != null ? metrics : EditorDefaults.get().defaultMetrics);
		if (groupCount > 0) {
			float textScale = 1;
			if (lm != null) {
				textScale = (metrics != null ? lm.top / -23.2400000000f / AppSettings.density : EditorDefaults.get().textPercent / 100f);
			}
			paint.setTextSize(textScale * (22 * AppSettings.density) * 0.7f);
			if (highlighted) {
				ThemePaints.fillPaint.setColor(0xFF808080);
				canvas.drawRect(x, top, x + paint.measureText("(" + groupCount + ")"), bottom, ThemePaints.fillPaint);
			}
			// When not highlighted, a black paint gets translucent dark grey and any other paint
			// gets translucent light grey.
			paint.setColor(highlighted ? 0xFFC1C1C1 : (paint.getColor() == Color.BLACK ? 0xA0333333 : 0xA0CCCCCC));
			canvas.drawText("(" + groupCount + ")", x, baseline, paint);
		} else {
			if (kind == 6 && symbol != null) {
				return;
			}
			BitmapIcons icons = BitmapIcons.getInstance(null);
			if (icons == null) {
				return;
			}
			// With a resolved tag, cycleIndex 0 gives bitmap 18, 1 gives 19, and anything else
			// (including -1) gives 20; without a tag, kind is the bitmap index.
			Bitmap img = icons.getBitmap(resolveTag(text, start) ? (cycleIndex == 0 ? 18 : (cycleIndex == 1 ? 19 : 20)) : kind);
			if (img == null) {
				return;
			}
			int iconWidth = iconWidth();
			// Makes the bitmap's height equal iconWidth, scaling both axes alike so its
			// proportions are kept.
			float scaleX = (float) iconWidth / img.getHeight();
			float textScale = 1;
			float hPad = 0;
			if (lm != null) {
				textScale = (metrics != null ? lm.top / -23.2400000000f / AppSettings.density : EditorDefaults.get().textPercent / 100f);
				scaleX *= textScale;
				hPad = (lm.bottom - lm.top) * AppSettings.spacingPercents[0] / 100f;
				// A third of the gap that getSize reserves, used as the icon's left inset and
				// added to the background box width.
				hPad /= 3;
			}
			// The second call is cheap once the first has cached key; with cycleIndex -1 only the
			// background box is drawn.
			if (resolveTag(text, start)) {
				ThemePaints.fillPaint.setColor(highlighted ? 0xFF808080 : 0xC0CEC1C1);
				canvas.drawRect(x, top, x + iconWidth() * textScale + hPad, bottom, ThemePaints.fillPaint);
				if (cycleIndex == -1) {
					return;
				}
			}
			if (highlighted) {
				ThemePaints.fillPaint.setColor(0xFF808080);
				canvas.drawRect(x, top, x + iconWidth() * textScale + hPad, bottom, ThemePaints.fillPaint);
			}
			matrix.setScale(scaleX, scaleX);
			// Raises the icon from the baseline by half its width plus 7.7 density units, all
			// multiplied by textScale.
			matrix.postTranslate(x + hPad, baseline - (iconWidth / 2 + 7.7f * AppSettings.density) * textScale);
			canvas.drawBitmap(img, matrix, ThemePaints.maskPaint);
		}
	}

	/**
	 * Steps -1 to 0, then 0, 1 and 2, wrapping 2 back to 0, so the first call after resetCycle
	 * starts at bitmap 18.
	 */
	public final void advanceCycle() {
		cycleIndex++;
		if (cycleIndex == 3) {
			cycleIndex = 0;
		}
	}

	public final void resetCycle() {
		cycleIndex = -1;
	}

	@Override
	public int readFrom(String version, String ext, int dataLen, boolean tileMode, DataReader reader, DrawContext ctx, int[] posArr)
			throws IOException {
		// Attribute bits: 1 is italic, 2 is underline, and 32 means extraId follows; the result is
		// 2, or 5 when extraId is present.
		kind = reader.readInt();
		int attrByte = reader.readInt();
		italic = ((attrByte & 1) == 1);
		underline = ((attrByte & 2) == 2);
		int bytesRead = 2;
		if ((attrByte & 32) == 32) {
			extraId = FileUtils.readInt(reader);
			bytesRead = 5;
		}
		return bytesRead;
	}

	@Override
	public void writeTo(DataWriter writer) throws IOException {
		writer.writeInt(kind);
		int attrByte = 0;
		if (italic) {
			attrByte |= 1;
		}
		if (underline) {
			attrByte |= 2;
		}
		// An extraId of 0 is not written, and bit 32 stays clear, so reading it back leaves a new
		// instance's extraId at 0.
		if (extraId != 0) {
			attrByte |= 32;
		}
		writer.writeInt(attrByte);
		if (extraId != 0) {
			FileUtils.writeInt(writer, extraId);
		}
	}

	@Override
	public final void setEnabled(boolean visible) {
		underline = visible;
	}

	@Override
	public FormatElement copy() {
		return duplicate();
	}

	@Override
	public final void setLimit(int maxWidth) {
	}

	@Override
	public final void setAutoScroll(boolean autoScroll) {
		this.italic = autoScroll;
	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final void setDirty(boolean dirty) {
	}

	@Override
	public final boolean isFocused() {
		return italic;
	}

	@Override
	public final void setSelecting(boolean selecting) {
	}

	@Override
	public final boolean hasSelection() {
		return underline;
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final void setPosition(int id) {
		this.extraId = id;
	}

	@Override
	public final boolean isMoving() {
		return false;
	}

	/**
	 * Clears every persisted attribute, so the next writeTo emits attrByte 0 and no extraId.
	 */
	@Override
	public final void setMatrix(Matrix viewMatrix) {
		extraId = 0;
		italic = false;
		underline = false;
	}

	/**
	 * Copies groupCount and symbol; key, highlighted and cycleIndex start fresh, so the copy
	 * repeats its attachment search.
	 */
	public ListMarkerSpan duplicate() {
		ListMarkerSpan sp = new ListMarkerSpan(kind, extraId, italic, underline, metrics, flags);
		sp.groupCount = groupCount;
		sp.symbol = symbol;
		return sp;
	}
}
