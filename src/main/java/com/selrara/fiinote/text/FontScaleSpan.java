/*
 * Scales the text size of the characters it covers by ratio, which is stored as a whole
 * percentage. updateDrawState and updateMeasureState compute the same size, so measuring and
 * drawing agree. That size is 22 density units times ratio times a multiplier. The multiplier is
 * fontScale when nonzero, otherwise AppSettings.scaleTable looked up with the screen width less 28
 * density units. When fontScale is zero and no table is set, the paint keeps its size. readFrom
 * also takes fontScale from dataLen as a percentage, unless the instance was built with skipScale
 * set.
 */
package com.selrara.fiinote.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.IOException;

public class FontScaleSpan extends MetricAffectingSpan implements UpdateAppearance, FormatElement {
	public float ratio;
	private transient boolean skipScale;
	private transient float fontScale;

	public FontScaleSpan(float ratio) {
		this.ratio = ratio;
	}

	public FontScaleSpan(int percent) {
		ratio = percent / 100f;
	}

	protected FontScaleSpan(boolean isTiled) {
		this.skipScale = isTiled;
	}

	@Override
	public final int getTypeId() {
		return 34;
	}

	@Override
	public final int readFrom(String version, String ext, int dataLen, boolean tileMode, DataReader reader, DrawContext ctx, int[] posArr) throws IOException {
		ratio = reader.readInt() / 100f;
		if (!skipScale) {
			fontScale = dataLen / 100f;
		}
		return 1;
	}

	public final void setFontScale(float scale) {
		this.fontScale = scale;
	}

	@Override
	public final void writeTo(DataWriter writer) throws IOException {
		writer.writeInt(getPercent());
	}

	@Override
	public final FormatElement copy() {
		return new FontScaleSpan(ratio);
	}

	@Override
	public final int getTag() {
		return 0x73;
	}

	public final int getPercent() {
		// Adds 0.5 before truncating, so a ratio of 1.236 gives 124.1 and is written as 124, while
		// 1.234 gives 123.
		return (int) (ratio * 100 + 0.5f);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		if (fontScale != 0 || AppSettings.scaleTable != null) {
			float base = 22 * AppSettings.density;
			float scaled = base * ratio;
			float mult = fontScale == 0 ? AppSettings.scaleTable.lookup((int) (AppSettings.screenWidth - 14 * AppSettings.density * 2)) : fontScale;
			tp.setTextSize(scaled * mult);
		}
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		if (fontScale != 0 || AppSettings.scaleTable != null) {
			float base = 22 * AppSettings.density;
			float scaled = base * ratio;
			float mult = fontScale == 0 ? AppSettings.scaleTable.lookup((int) (AppSettings.screenWidth - 14 * AppSettings.density * 2)) : fontScale;
			paint.setTextSize(scaled * mult);
		}
	}
}
