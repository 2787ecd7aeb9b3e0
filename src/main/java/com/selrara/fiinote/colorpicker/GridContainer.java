package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The row of grid line styles; the icon under the finger goes to the picker's selectLine.
 */
public final class GridContainer extends TouchContainer {

	public GridContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void selectChild(ImageView view) {
		listener.selectLine(view);
	}
}
