package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A row of pen icons. The icon under the finger goes to the picker's selectPen, or to the
 * popup's handler when one is set.
 */
public final class PenViewContainer extends TouchContainer {
	private ThumbApplier applier;

	public PenViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(ThumbApplier applier) {
		this.applier = applier;
	}

	@Override
	protected void selectChild(ImageView view) {
		if (applier != null) {
			applier.apply(view);
		} else {
			listener.selectPen(view);
		}
	}
}
