/*
 * Sizes and draws an ordered-list label such as "3.", "C.", "iii." or a CJK numeral, which
 * getLabel formats from number according to style. getSize and draw both set the text size to 0.8
 * of the 22-unit base times the metrics-derived text scale and the span's own scale. readFrom and
 * writeTo persist scale as a percentage, the style, an attribute bit mask and the number. getSpan
 * builds the following item with number plus one. The EditorCallback setters store into italic,
 * underline, bold and extraId.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;

import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;

public class NumberingSpan extends PlaceholderSpan implements EditorCallback, SpanSource, Scalable, FormatElement {
	/**
	 * Index i holds digit i and index 10 holds the sign for ten; getLabel composes 11 to 99 from
	 * these.
	 */
	public static final char[] cjkDigits = { '〇', '一', '二', '三', '四', '五', '六', '七', '八', '九', '十' };
	public static final char[] cjkFormalDigits = { '零', '壹', '貳', '叁', '肆', '伍', '陸', '柒', '捌', '玖', '拾' };
	/**
	 * getLabel reads indexes 1 to 10 as unit numerals and 1 to 9 as the base for tens.
	 */
	public static final String[] romanLower = { "x", "i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x" };
	public static final String[] romanUpper = { "X", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X" };

	public int style, number;
	protected int extraId;
	public boolean bold;
	protected boolean italic, underline;

	/**
	 * Written as a rounded percentage and reset to 1 by setMatrix.
	 */
	private float scale = 1;

	protected final Paint.FontMetricsInt metrics;
	protected final transient int marker;

	public NumberingSpan(int style, int number, boolean bold, int blockId, FontMetricsInt metrics) {
		this.style = style;
		this.number = number;
		this.bold = bold;
		this.marker = blockId;
		this.metrics = metrics;
	}

	protected NumberingSpan(int blockId, FontMetricsInt metrics) {
		this.marker = blockId;
		this.metrics = metrics;
	}

	private NumberingSpan(int style, int number, boolean bold, int extraId, boolean italic, boolean underline, FontMetricsInt metrics, int blockId) {
		this.style = style;
		this.number = number;
		this.bold = bold;
		this.extraId = extraId;
		this.italic = italic;
		this.underline = underline;
		this.metrics = metrics;
		marker = blockId;
	}

	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public final int getTag() {
		return 0x70;
	}

	@Override
	public final int readFrom(String version, String ext, int dataLen, boolean tileMode, DataReader reader, DrawContext ctx, int[] posArr)
			throws IOException {
		// Layout: scale percentage, style, attribute bits (1 italic, 2 underline, 16 bold, 32
		// extraId follows, 512 payload follows), then the number. With only bit 32 set the result
		// is 6 + 1 = 7.
		scale = reader.readInt() / 100.0f;
		style = reader.readInt();
		int attrByte = reader.readInt();
		italic = ((attrByte & 1) == 1);
		underline = ((attrByte & 2) == 2);
		bold = ((attrByte & 16) == 16);
		int bytesRead = 3;
		if ((attrByte & 32) == 32) {
			extraId = FileUtils.readInt(reader);
			bytesRead = 6;
		}
		if ((attrByte & 512) == 512) {
			// skip the embedded payload; numbering starts at 1
			int extraLen = reader.readInt();
			if (extraLen > 0) {
				reader.skip(extraLen);
			}
			number = 1;
			// The 1 counts the length field itself; no number field follows the payload.
			return bytesRead + extraLen + 1;
		}
		number = reader.readInt();
		return bytesRead + 1;
	}

	@Override
	public final void writeTo(DataWriter writer) throws IOException {
		// Rounds half up, so a scale of 0.8 is written as 80.
		writer.writeInt((int) (scale * 100 + 0.5f));
		writer.writeInt(style);

		int attrByte = 0;
		if (italic) {
			attrByte |= 1;
		}
		if (underline) {
			attrByte |= 2;
		}
		if (bold) {
			attrByte |= 16;
		}
		// Bit 512 is never set here, so written data always ends with the number field.
		if (extraId != 0) {
			attrByte |= 32;
		}
		writer.writeInt(attrByte);

		if (extraId != 0) {
			FileUtils.writeInt(writer, extraId);
		}

		writer.writeInt(number);
	}

	@Override
	public final void applyScale(float newScale, Matrix transform) {
		scale = newScale;
	}

	@Override
	public final void setEnabled(boolean visible) {
		underline = visible;
	}

	@Override
	public final FormatElement copy() {
		return new NumberingSpan(style, number, bold, extraId, italic, underline, metrics, marker);
	}

	@Override
	public final void setLimit(int maxWidth) {
	}

	@Override
	public final void setAutoScroll(boolean autoScroll) {
		this.italic = autoScroll;
	}

	@Override
	public final FormatElement getSpan() {
		// The new item keeps style and bold, but italic, underline and extraId are at their
		// defaults and scale is 1.
		return new NumberingSpan(style, number + 1, bold, marker, metrics);
	}

	@Override
	public final void setPosition(int id) {
		this.extraId = id;
	}

	@Override
	public final void setMatrix(Matrix viewMatrix) {
		extraId = 0;
		scale = 1;
		italic = false;
		underline = false;
		bold = false;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt metrics) {
		FontMetricsInt lm = (this.metrics != null ? this.metrics : EditorDefaults.get().defaultMetrics);
		if (lm != null) {
			float textScale = (this.metrics != null ? lm.top / -23.2400000000f / AppSettings.density : EditorDefaults.get().textPercent / 100f);
			if (metrics != null) {
				// The line metrics are scaled by scale and truncated, so a bottom of 10 at scale
				// 1.5 gives 15.
				metrics.bottom = metrics.descent = (int) (lm.bottom * scale);
				metrics.top = metrics.ascent = (int) (lm.top * scale);
			}
			paint.setTextSize(textScale * (AppSettings.density * 22) * scale * 0.8f);
			// Width is the label plus a gap of spacingPercents[0] percent of the unscaled line
			// height.
			return (int) (paint.measureText(getLabel()) + (lm.bottom - lm.top) * AppSettings.spacingPercents[0] / 100f);
		}
		paint.setTextSize(22 * AppSettings.density * scale * 0.8f);
		return (int) paint.measureText(getLabel());
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int baseline, int bottom, Paint paint) {
		// Nothing is drawn when the clip is no wider than AppSettings.cursorInvalidateWidth.
		if (canvas.getClipBounds(SpannedTextCodec.tempRect) && SpannedTextCodec.tempRect.width() <= AppSettings.cursorInvalidateWidth) {
			return;
		}

		FontMetricsInt lm = (metrics != null ? metrics : EditorDefaults.get().defaultMetrics);
		float textScale = 1;
		if (lm != null) {
			textScale = (metrics != null ? lm.top / -23.2400000000f / AppSettings.density : EditorDefaults.get().textPercent / 100f);
		}

		paint.setTextSize(textScale * (22 * AppSettings.density) * scale * 0.8f);
		// Fake bold is always on; the bold flag instead adds a -0.25 skew, which slants glyphs to
		// the right.
		paint.setFakeBoldText(true);
		if (bold) {
			paint.setTextSkewX(-0.25f);
		}
		// Soft grey shadow offset one density unit right and down, with a blur radius of two
		// units.
		paint.setShadowLayer(2 * AppSettings.density, AppSettings.density, AppSettings.density, 0x40808080);
		canvas.drawText(getLabel(), x, baseline, paint);
	}

	public final String getLabel() {
		String text;
		switch (style) {
			case 1:
			default:
				text = number + ".";
				break;
			case 2:
				// 1 to 26 map to 'A' to 'Z', so 3 gives "C."; 27 gives "27.".
				if (number != 0 && number <= 26) {
					text = (char) (65 + number - 1) + ".";
				} else {
					text = number + ".";
				}
				break;
			case 3:
				if (number != 0 && number <= 26) {
					text = (char) (97 + number - 1) + ".";
				} else {
					text = number + ".";
				}
				break;
			case 4:
			case 5: {
				char[] digits = (style == 4 ? cjkDigits : cjkFormalDigits);
				// Up to ten, the digit table is indexed directly, so 7 gives the seventh entry;
				// 100 and above fall back to Arabic digits.
				if (number <= 10) {
					text = digits[number] + ".";
				} else if (number >= 100) {
					text = number + ".";
				} else {
					int tens = number / 10;
					// 15 gives ten followed by five, 30 gives three followed by ten, and 47 gives
					// four, ten, seven; 11 to 19 never end in zero here.
					if (tens == 1) {
						text = String.valueOf(digits[10]) + String.valueOf(digits[number % 10]) + ".";
					} else if (number % 10 == 0) {
						text = String.valueOf(digits[tens]) + String.valueOf(digits[10]) + ".";
					} else {
						text = String.valueOf(digits[tens]) + String.valueOf(digits[10]) + String.valueOf(digits[number % 10]) + ".";
					}
				}
				break;
			}
			case 6:
			case 7: {
				String[] numerals = (style == 6 ? romanLower : romanUpper);
				// 0 and values of 100 or more fall back to Arabic digits; 1 to 10 come straight
				// from the table.
				if (number == 0 || number >= 100) {
					text = number + ".";
				} else if (number <= 10) {
					text = numerals[number] + ".";
				} else {
					// The tens are spelled from the unit numeral for the quotient, shifted up one
					// order: 23 gives "xxiii.", 40 gives "xl." and 90 gives "xc.".
					int quotient = number / 10;
					text = (style == 6 ? romanLower[quotient].replace('x', 'c').replace('v', 'l').replace('i', 'x')
							: romanUpper[quotient].replace('X', 'C').replace('V', 'L').replace('I', 'X'));
					text += (number % 10 == 0 ? "" : numerals[number % 10]) + ".";
				}
				break;
			}
		}
		return text;
	}

	/**
	 * Reverse of the cjkDigits table: returns the digit's index, 10 for the sign for ten, or -1
	 * when the char is absent.
	 */
	public static int indexOfCjkDigit(char digit) {
		for (int i = 0; i < cjkDigits.length; i++) {
			if (cjkDigits[i] == digit) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfCjkFormal(char digit) {
		for (int i = 0; i < cjkFormalDigits.length; i++) {
			if (cjkFormalDigits[i] == digit) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public final int getLength() {
		// Truncates rather than rounds, so a scale of 1.257 reports 125 here but is written as
		// 126.
		return (int) (scale * 100);
	}

	@Override
	public final boolean isReady() {
		// isReady and setDirty read and write the bold flag.
		return bold;
	}

	@Override
	public final void setDirty(boolean dirty) {
		this.bold = dirty;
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
	public final boolean isMoving() {
		return false;
	}
}
