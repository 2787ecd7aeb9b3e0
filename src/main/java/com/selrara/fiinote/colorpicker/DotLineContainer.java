package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The row of dot styles; the icon under the finger goes to the picker's selectDot.
 */
public final class DotLineContainer extends TouchContainer {

	public DotLineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void selectChild(ImageView view) {
		listener.selectDot(view);
	}
}
