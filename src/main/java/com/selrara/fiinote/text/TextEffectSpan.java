/*
 * Character style whose integer selects a paint effect, stored and restored as a single int.
 * Styles 1 and 3 change the paint only when AppSettings.lightMode is false, and style 2 changes
 * nothing. Any other value draws a grey drop shadow in every mode.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.IOException;

public class TextEffectSpan extends CharacterStyle implements UpdateAppearance,FormatElement {
	
	public int style;

	protected TextEffectSpan() { }

	public TextEffectSpan(int op) {
		style = op;
	}

	@Override
	public final int getTypeId() {
		return 34;
	}

	@Override
	public final int readFrom(String tag, String binColor, int myidRef, boolean textIsInChain, DataReader dis, DrawContext ctx, int[] pageSizeWatch) throws IOException {
		style = dis.readInt();
		return 1;
	}

	@Override
	public final void writeTo(DataWriter out) throws java.io.IOException {
		out.writeInt(style);
	}

	@Override
	public final FormatElement copy() {
		return new TextEffectSpan(style);
	}

	@Override
	public final int getTag() {
		return 108;
	}

	@Override
	public void updateDrawState(TextPaint drawState) {
		// Style 1 outlines the glyphs with a stroke one density unit wide and turns off underline
		// and strike-through.
		if(style == 1) {
			if(!AppSettings.lightMode) {
				drawState.setUnderlineText(false);
				drawState.setStrikeThruText(false);
				drawState.setStyle(Paint.Style.STROKE);
				drawState.setStrokeWidth(AppSettings.density);
			}
		}
		else if(style == 2) {
			if(!AppSettings.lightMode) {
			}
		}
		else if(style == 3) {
			if(!AppSettings.lightMode) {
				// Style 3 draws outlined glyphs through the shared blur filter.
				drawState.setStyle(Paint.Style.STROKE);
				drawState.setMaskFilter(ThemePaints.blurFilter);
			}
		}
		else {
			drawState.setStyle(Paint.Style.FILL_AND_STROKE);
			// The radius and offsets scale with density: at density 2 the radius is 3 pixels and
			// the shadow sits 2 pixels right and 2 pixels down.
			drawState.setShadowLayer(1.5f * AppSettings.density, 1.0f * AppSettings.density, 1.0f * AppSettings.density, 0xAA808080);
		}
	}
}
