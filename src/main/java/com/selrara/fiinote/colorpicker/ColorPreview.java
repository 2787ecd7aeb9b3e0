/*
 * Draws the picker's current choice on each redraw. It draws nothing until setListener supplies a
 * picker. In pen mode it asks the pen registered under the picker's pen type to draw a sample
 * stroke. Otherwise it fills the whole view with the picker's color.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Shows the picker's choice: in pen mode a sample stroke of the chosen pen, otherwise the color.
 */
public final class ColorPreview extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private ColorPicker picker;

	public ColorPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(ColorPicker picker) {
		this.picker = picker;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (picker == null) {
			return;
		}
		if (picker.mode == ColorPicker.PEN_MODE) {
			ColorItem pen = (ColorItem)ColorRegistry.ColorPickerBinder.get(picker.penType);
			// The pen width is multiplied by AppSettings.scale, and the path field is handed over
			// rather than a new path on each draw.
			pen.drawPreview(getContext(), ColorRegistry.ColorPickerBinder, canvas, getWidth(), getHeight(), picker.color, picker.flags, picker.penWidth * AppSettings.scale, picker.alphaValue, path);
		} else {
			paint.setColor(picker.getColor());
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
	}
}
