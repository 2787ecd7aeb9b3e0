package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Scrolls the quick-launch row sideways and writes the folder of the open note small in its
 * bottom left corner.
 */
public final class QuickLScrollView extends HorizontalScrollView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String label;

	public QuickLScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setTextSize(10 * AppSettings.density);
		paint.setColor(0xFF999999);
	}

	/**
	 * null shows no label.
	 */
	public final void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (label != null)
			canvas.drawText(label, getScrollX() + 4 * AppSettings.density, getHeight() - paint.descent() - 2 * AppSettings.density, paint);
	}
}
