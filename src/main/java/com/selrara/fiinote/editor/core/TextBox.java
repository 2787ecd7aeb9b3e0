package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

/**
 * The edit field of a text box on the page (mode 5). pageX and pageY place the box in page units;
 * drawContent draws its frame and text there on the page canvas.
 */
public class TextBox extends FiiEditText {
	private static final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static {
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFF5080E0);
	}

	public final FiiNote note;
	public float pageX;
	public float pageY;

	public TextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.note = context instanceof FiiNote ? (FiiNote) context : null;
	}

	public final void drawContent(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null)
			return;
		canvas.save();
		canvas.translate(pageX, pageY);
		framePaint.setStrokeWidth(AppSettings.density);
		framePaint.setPathEffect(new DashPathEffect(new float[] {4 * AppSettings.density, 3 * AppSettings.density}, 0));
		canvas.drawRect(-2 * AppSettings.density, -2 * AppSettings.density, layout.getWidth() + 2 * AppSettings.density,
				layout.getHeight() + 2 * AppSettings.density, framePaint);
		layout.draw(canvas);
		canvas.restore();
	}
}
