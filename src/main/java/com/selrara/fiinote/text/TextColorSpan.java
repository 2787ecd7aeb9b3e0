/*
 * Sets the colour of the covered characters and persists it with FileUtils.writeInt; readFrom
 * reads it back with FileUtils.readInt and reports it as 3 units.
 */
package com.selrara.fiinote.text;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.IOException;

public class TextColorSpan extends CharacterStyle implements UpdateAppearance, FormatElement {
	public int color;

	protected TextColorSpan() {
	}

	public TextColorSpan(int color) {
		this.color = color;
	}

	@Override
	public final int getTypeId() {
		return 34;
	}

	@Override
	public final int getTag() {
		return 2;
	}

	@Override
	public final int readFrom(String version, String ext, int dataLen, boolean tileMode, DataReader reader, DrawContext ctx, int[] posArr)
			throws IOException {
		color = FileUtils.readInt(reader);
		return 3;
	}

	@Override
	public final void writeTo(DataWriter writer) throws IOException {
		FileUtils.writeInt(writer, color);
	}

	@Override
	public final FormatElement copy() {
		return new TextColorSpan(color);
	}

	/**
	 * A red span always recolours its text. A black span recolours only text that is still black,
	 * so black over red text leaves the text red.
	 */
	@Override
	public void updateDrawState(TextPaint tp) {
		// black only applies over text that is still black
		if (color != Color.BLACK || tp.getColor() == Color.BLACK)
			tp.setColor(color);
	}
}
