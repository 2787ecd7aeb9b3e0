package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The row of arrow ends; the icon under the finger goes to the picker's selectArrow.
 */
public final class ArrowLineContainer extends TouchContainer {

	public ArrowLineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void selectChild(ImageView view) {
		listener.selectArrow(view);
	}
}
